/*
 * Re-parents a view into a sliding container: slideView takes rootView's place in its parent and
 * then holds rootView itself.
 */
package com.peltelor.presentation.utils

import android.view.ViewGroup
import android.widget.FrameLayout

class SlideUtil {
    companion object {

        /**  滑动辅助工具
         *   用法，调用wrapWith rootView,slideView 即可
         *   rootView 根View，即需要支持滑动的View
         *   slideView 是支持滑动的外层layout
         */
        fun wrapWith(rootView: ViewGroup, slideView: ViewGroup) {
            val parent = rootView.parent as ViewGroup
            // rootView has to leave its parent before slideView.addView, because a view can have
            // only one parent; the cast above needs that parent to be a ViewGroup.
            parent.removeView(rootView)
            // -1 is MATCH_PARENT, for both width and height.
            slideView.layoutParams = FrameLayout.LayoutParams(-1, -1 )
            parent.addView(slideView)
            slideView.bringToFront()
            slideView.addView(rootView)
        }


    }



}
