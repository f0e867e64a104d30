/*
 * Ends the home guide by setting the guide container to GONE when the fade-out started by
 * GuideClickListener finishes.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import android.widget.RelativeLayout
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil

class GuideFadeOutListener(
    private val click: GuideClickListener
) : AnimUtil.AnimEndListener {
    override fun animEnd() {
        click.screen.rootView.findViewById<RelativeLayout>(R.id.guide_view).visibility = View.GONE
    }
}
