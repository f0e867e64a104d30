/*
 * Fades out the touch text and sets it to GONE when the fade ends. TouchTextShowEndListener posts
 * it 4000 ms after the text's show animation ends.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.view.LBoldTextView

class TouchTextFadeOutRunnable(
    private val listener: TouchTextShowEndListener
) : Runnable {
    override fun run() {
        AnimUtil.fadeOut(listener.screen.rootView.findViewById<LBoldTextView>(R.id.show_text)) {
            listener.screen.rootView.findViewById<LBoldTextView>(R.id.show_text).visibility = View.GONE
        }
    }
}
