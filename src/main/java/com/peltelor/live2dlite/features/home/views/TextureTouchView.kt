/*
 * Shows a tap effect over this view's children. It inflates a layout holding touch_anim, a Lottie
 * view. When a finger lifts anywhere inside, it moves that animation to the lift point, plays it
 * and hides it when it ends. Touches are only observed in onInterceptTouchEvent, which always
 * returns false, so children still receive every event.
 */
package com.peltelor.live2dlite.features.home.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.ViewUtils
import kotlinx.android.synthetic.main.home_texture_touch_view.view.*

class TextureTouchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    private var curTime = 0L
    private var downX = 0f //按下时的X坐标
    private var downY = 0f //按下时的y坐标
    private var isOnTouch = false

    init {
        onCreate()
    }

    fun onCreate() {
        // Attaches the inflated layout to this FrameLayout, so the synthetic touch_anim reference
        // resolves to a child of this view; it runs once, from init.
        LayoutInflater.from(context).inflate(R.layout.home_texture_touch_view, this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val curX = ev.x
        val curY = ev.y
        if (action == MotionEvent.ACTION_UP) {
            touch_anim.visibility = View.VISIBLE
            // Shifts by 50dp on each axis, so the lift point sits 50dp right of and 50dp below the
            // animation view's top-left corner.
            touch_anim.translationX = curX - ViewUtils.dp(50f)
            touch_anim.translationY = curY - ViewUtils.dp(50f)
            touch_anim.playAnimation()
            touch_anim.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    touch_anim.visibility = View.GONE
                }
            })
        }
        return false
    }
}
