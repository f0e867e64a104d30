/*
 * Keeps a toast's text, length and placement, and builds and shows the toast on the main thread
 * from any calling thread. The application context is used for every toast.
 */
package com.peltelor.presentation.view.toast

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.peltelor.presentation.PresentationApp

/**
 * A toast that can be made from any thread: makeText(...).show().
 * duration 0 is short, any other value long; a non-zero gravity places it (centred horizontally).
 */
class ExToast private constructor(
    private val text: CharSequence?,
    private val duration: Int,
    private val gravity: Int
) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun makeText(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = 0): ExToast =
            ExToast(text, duration, gravity)

        @JvmStatic
        fun makeText(@StringRes resId: Int): ExToast =
            ExToast(PresentationApp.getInstance().application.getText(resId), Toast.LENGTH_SHORT, 0)
    }

    /**
     * On the main thread the toast shows at once. From any other thread it is posted to the main
     * looper, so show returns before it appears.
     */
    fun show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow()
        } else {
            Handler(Looper.getMainLooper()).post { showNow() }
        }
    }

    private fun showNow() {
        // Only LENGTH_SHORT (0) stays short; 1, or any other number such as 5, becomes
        // LENGTH_LONG.
        val toast = Toast.makeText(
            PresentationApp.getInstance().application,
            text,
            if (duration == Toast.LENGTH_SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
        )
        // CENTER_HORIZONTAL is OR'd into any non-zero gravity, so TOP becomes
        // TOP|CENTER_HORIZONTAL. Gravity 0 keeps the system's default position.
        if (gravity != 0) {
            toast.setGravity(gravity or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        toast.show()
    }
}
