/*
 * Callback receiving the adapter position of a tapped shortcut row.
 */
package app.volume.panel

interface ShortcutClickListener {
  fun onShortcutClick(position: Int)
}
