package com.peltelor.presentation.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.OvershootInterpolator

/**
 * The app's small view animations.
 */
object AnimUtil {

    private const val DURATION = 300L

    fun interface AnimEndListener {
        fun animEnd()
    }

    /** A dialog's entrance: it grows from 80 % and fades in. */
    @JvmStatic
    fun playShowAnim(view: View) {
        popIn(view, 0.8f).start()
    }

    /** A short text pops up from half its size; listener runs when it stands. */
    @JvmStatic
    fun playAnim(view: View, listener: AnimEndListener) {
        popIn(view, 0.5f).apply {
            onEnd(listener)
            start()
        }
    }

    /** Grows the view from scale `from` to full size while it fades in; not started. */
    private fun popIn(view: View, from: Float) = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(view, View.SCALE_X, from, 1f),
            ObjectAnimator.ofFloat(view, View.SCALE_Y, from, 1f),
            ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        )
        interpolator = OvershootInterpolator()
        duration = DURATION
    }

    @JvmStatic
    fun fadeIn(view: View) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(DURATION).start()
    }

    /** The fade-out, not started. */
    @JvmStatic
    fun fadeOut(view: View, duration: Long): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(duration)

    /** Fades the view out; listener runs at the end (the view is left transparent). */
    @JvmStatic
    fun fadeOut(view: View, listener: AnimEndListener) {
        fadeOut(view, DURATION).apply {
            onEnd(listener)
            start()
        }
    }

    /** Moves the view vertically from one offset to another, in px, over duration ms. */
    @JvmStatic
    fun translateY(view: View, from: Float, to: Float, duration: Int, listener: AnimEndListener) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to).apply {
            this.duration = duration.toLong()
            onEnd(listener)
            start()
        }
    }

    private fun Animator.onEnd(listener: AnimEndListener) {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                listener.animEnd()
            }
        })
    }
}
