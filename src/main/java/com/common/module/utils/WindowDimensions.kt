package com.common.module.utils

import android.content.Context

/** Screen width in pixels, set once at start by setBaseWindowDimensions. */
var SCREEN_WIDTH: Int = 0

fun setBaseWindowDimensions(context: Context) {
    SCREEN_WIDTH = context.resources.displayMetrics.widthPixels
}
