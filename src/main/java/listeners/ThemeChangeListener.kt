/*
 * Single-method callback passing whether the dark theme is now in use.
 */
package listeners

interface ThemeChangeListener {
    fun onThemeChanged(isDarkTheme: Boolean)
}
