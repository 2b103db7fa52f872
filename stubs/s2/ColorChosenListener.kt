// Stand-in for a colour-picker library's OK listener: not served here.
package s2

import android.content.DialogInterface

fun interface ColorChosenListener {
    fun onColorChosen(dialog: DialogInterface, selectedColor: Int, allColors: Array<Int>?)
}
