/*
 * When the touch text's show animation ends, it schedules TouchTextFadeOutRunnable on that view
 * 4000 ms later, keeping the text visible about four seconds.
 */
package com.peltelor.live2dlite.features.home

import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.view.LBoldTextView

class TouchTextShowEndListener(
    val screen: MainScreen
) : AnimUtil.AnimEndListener {
    override fun animEnd() {
        screen.rootView.findViewById<LBoldTextView>(R.id.show_text)
            .postDelayed(TouchTextFadeOutRunnable(this), 4000)
    }
}
