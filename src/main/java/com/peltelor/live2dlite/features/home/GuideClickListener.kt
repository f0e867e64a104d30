/*
 * Steps through the home guide on each tap: the first tap swaps guide image one for image two, and
 * a later tap fades the whole guide out.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check

class GuideClickListener(
    val screen: MainScreen
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Check.debounce(v, 300)
        // The first image's visibility records which step is showing, so no separate counter is
        // kept.
        if (screen.rootView.findViewById<ImageView>(R.id.guide_view_1).visibility == View.VISIBLE) {
            screen.rootView.findViewById<ImageView>(R.id.guide_view_1).visibility = View.GONE
            screen.rootView.findViewById<ImageView>(R.id.guide_view_2).visibility = View.VISIBLE
        } else {
            // GuideFadeOutListener hides the container once the fade ends.
            AnimUtil.fadeOut(screen.rootView.findViewById<RelativeLayout>(R.id.guide_view), GuideFadeOutListener(this))
        }
    }
}
