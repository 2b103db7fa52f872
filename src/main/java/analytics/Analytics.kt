/*
 * Logs each click as "screen: action" under the Analytics tag.
 */
package analytics

import app.logging.Logger

fun saveClickForAnalytics(screen: String, action: String) {
    Logger.log("Analytics", "$screen: $action")
}
