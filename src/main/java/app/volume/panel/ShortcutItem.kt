package app.volume.panel

/**
 * One shortcut in the panel's bottom row; ShortcutAdapter draws iconRes tinted.
 */
class ShortcutItem(val iconRes: Int)
