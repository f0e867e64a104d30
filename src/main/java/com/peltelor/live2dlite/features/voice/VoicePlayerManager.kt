/*
 * Drives one lazily created XAudioPlayer for a single current bean and publishes that bean's
 * changes through audioSubject. playVoice starts, resumes or pauses according to the playStatus
 * the caller has already set. Starting a new bean also starts a progress task with a 1000 period,
 * whose observer copies the player position into the bean on each tick. Playback ends either when
 * that position equals the bean's duration or when the player's completion subject fires. Both
 * paths reset the bean to stopped with zero progress.
 */
package com.peltelor.live2dlite.features.voice

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.presentation.components.EventSubject
import com.peltelor.presentation.feature.avtools.XAudioPlayer
import com.peltelor.presentation.model.response.LSoundListBean
import com.peltelor.presentation.utils.ObserveProgressTask

/**
 * Process-wide singleton, created on first access to SingleHolder.holder.
 */
class VoicePlayerManager private constructor() {
    private var audioPlayer: XAudioPlayer? = null
    private var currBean: LSoundListBean? = null
    var audioSubject: EventSubject<LSoundListBean> = EventSubject()

    /**
     * A finished bean stops ticking and is no longer current, so playing it again starts it anew.
     */
    private var audioCompleteObserve: (Int) -> Unit = {
        countDownProgress.stop()
        resetBean()
        currBean = null
    }


    /**
     * Kept so setProgressListener can remove it before attaching a replacement.
     */
    var observer: Observer<Int>? = null
    /**
     * The observer from createObserver ignores the returned value, so only the tick timing
     * matters.
     */
    private var countDownProgress: ObserveProgressTask = ObserveProgressTask(object : ObserveProgressTask.Task {
        override fun run(): Int {
            return 1
        }
    }, 1000)


    fun playVoice(context: Context, bean: LSoundListBean) {

        if (null == audioPlayer) {
            audioPlayer = XAudioPlayer()
        }
        if (bean.playStatus == 1) {
            if (currBean == bean) {
                audioPlayer?.resume()
            } else {
                // Resets the old bean before currBean is replaced. A previous bean that is paused
                // rather than playing keeps status 2.
                if (null != currBean && null != audioPlayer && audioPlayer!!.isPlaying) {
                    resetBean()
                }
                currBean = bean
                audioPlayer?.play(bean.descSoundUrl ?: "", false)
                setProgressListener(context)
                countDownProgress.start()
            }
        } else {
            audioPlayer?.pause()
        }
        audioPlayer?.completionSubject?.addObserver(audioCompleteObserve)
    }


    fun onPause() {
        audioPlayer?.pause()
        if (currBean != null) {
            currBean!!.playStatus = 2
        }
        updateBean()
    }


    fun onDestroy() {
        audioPlayer?.completionSubject?.removeObserver(audioCompleteObserve)
    }

    fun resetBean() {
        audioPlayer?.pause()

        if (currBean != null) {
            currBean!!.playStatus = 0
        }
        if (currBean != null) {
            currBean!!.descSoundCurrDuration = 0
        }
        updateBean()
    }


    fun createObserver(): Observer<Int> {
        return object : Observer<Int> {
            override fun onChanged(tick: Int?) {
                val bean = currBean
                bean?.let {
                    it.descSoundCurrDuration = (audioPlayer?.currentPosition ?: 0).toLong()
                    // The check is exact equality. Playback ends here only when the position read
                    // equals descSoundDuration; otherwise the new position is dispatched.
                    if (it.descSoundDuration == it.descSoundCurrDuration) {
                        countDownProgress.removeObserver(observer!!)
                        observer = null
                        countDownProgress.stop()
                        resetBean()
                    } else {
                        updateBean()
                    }
                }

            }

        }
    }


    fun setProgressListener(context: Context) {
        if (observer != null) {
            countDownProgress.removeObserver(observer!!)
            observer = null
        }
        observer = createObserver()
        // context must be a LifecycleOwner, or this cast throws ClassCastException.
        countDownProgress.observe(context as LifecycleOwner, observer!!)
    }

    fun updateBean() {
        if (null!= currBean) audioSubject.onNext(currBean!!)
    }

    fun releaseVoice() {
        // The reset runs first, while the player and currBean still exist, so observers see the
        // stopped state. The next playVoice then creates a fresh player.
        resetBean()
        if (audioPlayer != null) {
            audioPlayer!!.release()
        }
        audioPlayer = null
        currBean = null

    }

    companion object {
        val instance: VoicePlayerManager
            get() = SingleHolder.holder
    }
    object SingleHolder { val holder = VoicePlayerManager() }
}
