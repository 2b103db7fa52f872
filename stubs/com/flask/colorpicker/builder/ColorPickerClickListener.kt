// Stand-in for the colour picker's OK listener (com.github.QuadFlask:colorpicker, on JitPack only, so not
// served here).
package com.flask.colorpicker.builder

import android.content.DialogInterface

fun interface ColorPickerClickListener {
    fun onClick(dialog: DialogInterface, selectedColor: Int, allColors: Array<Int>?)
}
