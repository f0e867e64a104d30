/*
 * Deferred task that hands a touch sound's talk and url, plus 4000, to the main screen's
 * showTouchText.
 */
package com.peltelor.live2dlite.features.home

import com.peltelor.presentation.model.response.LSound

class TouchSoundRunnable(
    private val screen: MainScreen,
    private val soundTouch: LSound
) : Runnable {
    override fun run() {
        screen.showTouchText(soundTouch.talk, soundTouch.url, 4000)
    }
}
