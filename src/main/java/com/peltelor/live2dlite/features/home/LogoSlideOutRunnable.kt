/*
 * Stops the looping logo animation and slides the logo up by one screen height over 500 ms. It
 * then shows the home guide at once, without waiting for the slide to end.
 */
package com.peltelor.live2dlite.features.home

import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.ViewUtils

class LogoSlideOutRunnable(
    val screen: MainScreen
) : Runnable {
    override fun run() {
        screen.rootView.findViewById<LottieAnimationView>(R.id.logo_repeat)?.cancelAnimation()
        AnimUtil.translateY(screen.rootView.findViewById<LottieAnimationView>(R.id.logo_repeat), 0f, -ViewUtils.getScreenHeight().toFloat(), 500, LogoSlideOutEndListener(this))
        screen.showHomeGuide()
    }
}
