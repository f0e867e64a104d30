/*
 * Hides the repeating logo when the slide-out started by LogoSlideOutRunnable ends; the safe call
 * skips a missing view.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil

class LogoSlideOutEndListener(
    private val runnable: LogoSlideOutRunnable
) : AnimUtil.AnimEndListener {
    override fun animEnd() {
        runnable.screen.rootView.findViewById<LottieAnimationView>(R.id.logo_repeat)?.visibility =
            View.GONE
    }
}
