package app.volume.panel

/**
 * Told when the volume panel has been dismissed, so the next key press builds and shows a new one.
 */
interface ResetListener {
  fun reset()
}
