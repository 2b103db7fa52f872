/*
 * Single-method callback passing a boolean that tells whether something loaded.
 */
package listener

interface LoadListener {
    fun onLoaded(isLoaded: Boolean)
}
