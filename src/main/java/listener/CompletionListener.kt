/*
 * Single-method callback signalling that some work has finished.
 */
package listener

interface CompletionListener {
    fun onComplete()
}
