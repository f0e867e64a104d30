/*
 * Shows a full-screen loading panel for one avatar suit and drives its seek bar and percent label
 * from progress events. The public constructor stores the suit id, inflates the layout and turns
 * off touch on the seek bar. bindProgressLoading then registers an observer that maps download
 * percent onto 0–80 and, on reaching 100, animates the bar from 81 to 99. finishLoading jumps to
 * 100% and slides the panel off screen, while show brings it back reset to 0%; onDestroy detaches
 * the observer.
 */
package com.peltelor.live2dlite.avatar

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.EventSubject
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import kotlin.Pair

class AvatarLoadingView: RelativeLayout {
    val TAG = "ShareFunsPanel"
    private var suitId = ""
    private var progressEvent: EventSubject<Pair<String, Int>>? = null
    /**
     * Latches true on the first 100 event so the 81–99 animation starts at most once for this
     * view; show() leaves it set.
     */
    private var isStartRender = false

    /**
     * Inflation must come before initView, since the seek bar is looked up among the inflated
     * children.
     */
    constructor(id: String, context: Context): this(context, null) {
        this.suitId = id
        onCreate()
        initView()
        bindAction()
    }

    private constructor(context: Context, attrs: AttributeSet?): this(context, attrs, -1)

    private constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    private fun doRenderLoadingAnim() {
        // animator from 81 to 99
        val animator = ValueAnimator.ofInt(81, 99)
        animator.duration = 200
        animator.addUpdateListener {
            findViewById<SeekBar>(R.id.seek_bar).progress = it.animatedValue as Int
            findViewById<LTextView>(R.id.percent).text = "${it.animatedValue as Int}%"
        }
        animator.start()
    }

    fun bindProgressLoading(progressEvent: EventSubject<Pair<String, Int>>?) {
        this.progressEvent = progressEvent
        // The same lambda instance is later passed to removeObserver, which lets onDestroy detach
        // it.
        progressEvent?.addObserver(suitLoadProgressObserver)
    }

    /**
     * Events for other suit ids are ignored. Download percent fills only the first 80%: an event
     * of 50 gives progress 40 and "40%", and 100 gives 80 before the 81–99 animation.
     */
    private val suitLoadProgressObserver = { p: Pair<String, Int> ->
        if (suitId == p.first) {
            findViewById<SeekBar>(R.id.seek_bar).progress = (p.second * 0.8).toInt()
            findViewById<LTextView>(R.id.percent).text = "${(p.second * 0.8f).toInt()}%"
            if (p.second == 100 && !isStartRender) {
                isStartRender = true
                doRenderLoadingAnim()
            }
        }
    }

    fun finishLoading() {
        Log.i("sun_progress", "finishLoading")
        findViewById<SeekBar>(R.id.seek_bar).progress = 100
        findViewById<LTextView>(R.id.percent).text = "100%"
        hide()
    }

    fun isShowing(): Boolean {
        return findViewById<RelativeLayout>(R.id.root_view).visibility == View.VISIBLE
    }

    fun onDestroy() {
        progressEvent?.removeObserver(suitLoadProgressObserver)
    }

    fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.panel_avatar_loading, this)
    }

    fun initView() {
        findViewById<SeekBar>(R.id.seek_bar).isClickable = false
        findViewById<SeekBar>(R.id.seek_bar).isEnabled = false
    }

    private fun bindAction() {
    }


    private fun hide() {
        val rootView = (findViewById<RelativeLayout>(R.id.root_view))
        // Returning here keeps an already hidden panel from replaying the slide-out.
        if (rootView.visibility == View.GONE) {
            return
        }

        // Slides the panel up by one screen height over 500 ms and only then marks it GONE; the
        // context must be an Activity or the cast throws.
        AnimUtil.translateY(rootView,
            0.toFloat(),
            (-ViewUtils.getScreenHeight()).toFloat(),
            500,
            object : AnimUtil.AnimEndListener {
                override fun animEnd() {
                    rootView.visibility = View.GONE
                    StatusBarUtils.showStatusBar(context as Activity)
                }
            })
    }

    fun show() {
        if (findViewById<RelativeLayout>(R.id.root_view).visibility == View.VISIBLE) {
            return
        }
        findViewById<RelativeLayout>(R.id.root_view).visibility = View.VISIBLE
        // hide() left the panel slid up by a screen height
        findViewById<RelativeLayout>(R.id.root_view).translationY = 0f
        // init progress 0
        findViewById<SeekBar>(R.id.seek_bar).progress = 0
        findViewById<LTextView>(R.id.percent).text = "0%"
        // Hides the status bar while the panel covers the screen; hide() restores it.
        StatusBarUtils.hideStatusBar(context as Activity)
    }
}
