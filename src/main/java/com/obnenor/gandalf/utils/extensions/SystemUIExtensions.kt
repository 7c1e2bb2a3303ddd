/*
 * Reads and sets immersive full-screen state for activities and dialogs, measures the default
 * display, and reports the top cutout inset. showFullScreen applies the shared flag set before
 * show. It depends on the not-focusable flag being set before show and cleared after it.
 */
package com.obnenor.gandalf.utils.extensions

import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager

fun Activity.getFullScreenMode(): Boolean {
    // True only when both the hide-navigation bit and the layout-fullscreen bit are set in the
    // decor view's flags.
    return (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION &&
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

fun WindowManager.getHeight(): Int {
    val point = Point()

    defaultDisplay.getSize(point)

    return point.y
}

fun WindowManager.getWidth(): Int {
    val point = Point()

    defaultDisplay.getSize(point)

    return point.x
}

/**
 * Below Android P no listener is set, so the callback never runs. Otherwise it receives the
 * cutout's safe top inset, or 0 when there is no cutout, and the insets are passed on unconsumed.
 */
fun View.setupInsets(apply: (top: Int) -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        setOnApplyWindowInsetsListener { _, insets ->
            apply(insets.displayCutout?.safeInsetTop ?: 0)
            insets
        }
    }
}

fun Dialog.showFullScreen() {
    // Keep the window unfocusable while showing so the system bars stay hidden
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    window?.decorView?.setSystemUiVisibility(fullScreenFlags)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    show()
    // Clearing the flag once the dialog is shown lets it take focus and input again.
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

private const val fullScreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_LOW_PROFILE or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN
