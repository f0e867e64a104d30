/*
 * Reacts to screen state through a receiver that launchKeepLiveService registers. SCREEN_OFF runs
 * startKeepLiveAction, which schedules OnePixelActivity unless it is alive and loops a zero-volume
 * MediaPlayer. SCREEN_ON runs stopKeepLiveAction, which closes that activity and pauses the
 * player. The launched and active flags gate playback, so launchKeepLiveService, called from
 * onAttach, must run first. A shared instance is reachable through the companion object.
 */
package com.peltelor.presentation.components.keeplive

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.peltelor.presentation.R
import com.peltelor.presentation.components.AbsComponent
import com.peltelor.presentation.components.L

class KeepLiveComponent : AbsComponent() {
    private var screenReceiver: ScreenStateReceiver? = null
    /**
     * Holds the context the receiver was registered on, so that release can unregister it from the
     * same context.
     */
    private var receiverContext: Context? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Runs on the main thread. startKeepLiveAction posts its delayed activity launch here.
     */
    var mainHandler: Handler? = null
    /**
     * Created with Handler(), so it is bound to the Looper of the thread that first runs
     * initPlayer. The 5-second replay is posted to it.
     */
    var workerHandler: Handler? = null
    /**
     * True between startPlayMusic and stopPlayMusic. The completion callback reads it to decide
     * whether to replay.
     */
    private var active = false
    /**
     * Set once launchKeepLiveService has run. Until then startPlayMusic does nothing, because the
     * player may not exist yet.
     */
    private var launched = false

    fun launchKeepLiveService(context: Context) {
        Log.i("sun_keep", "launchKeepLiveService")
        launched = true
        initPlayer(context)
        // A repeated launch unregisters the previous receiver first, so only one stays registered.
        // Any failure during that step is swallowed.
        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver)
                screenReceiver = null
            } catch (e: Exception) {
                //ignore
            }
        }

        screenReceiver = ScreenStateReceiver()

        //屏幕状态改变的广播
        val iFilter = IntentFilter().apply {
            // These strings equal Intent.ACTION_SCREEN_OFF and Intent.ACTION_SCREEN_ON, which
            // onReceive compares against.
            addAction("android.intent.action.SCREEN_OFF") //屏幕黑屏广播
            addAction("android.intent.action.SCREEN_ON")
        }

        context.registerReceiver(screenReceiver, iFilter)
        receiverContext = context

    }

    private fun initPlayer(context: Context) {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }

        if (workerHandler == null) {
            workerHandler = Handler()
        }

        // The player is created only once. If MediaPlayer.create returns null, the field stays
        // null, every mediaPlayer?. call does nothing, and the next initPlayer tries again.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.novioce)

            mediaPlayer?.apply {
                setVolume(0f, 0f)
                // Replays in a loop while active: a pass that ends at time t is restarted at t+5
                // s. active is checked again when the runnable runs, so a stop during that
                // 5-second gap prevents the restart.
                setOnCompletionListener {
                    if (active && workerHandler != null) {
                        workerHandler?.postDelayed(object :  Runnable {
                            override fun run() {

                                mediaPlayer?.apply {
                                    if (!isPlaying && active) {
                                        Log.i("sun_keep", "mediaPlayer?.start()")
                                        mediaPlayer?.start()
                                    }
                                }
                            }
                        }, 5000)
                    }
                }
            }
        }
    }

    fun startPlayMusic() {
        if(!launched) {
            return
        }

        // Repeated calls while already active return here, so start is not issued again.
        if (active) {
            return
        }

        // Set before start so that the completion listener sees active as true and schedules the
        // replay.
        active = true
        //音乐播放的真正实现
        mediaPlayer?.apply {
            if (!isPlaying) {
                Log.i("sun_keep", "startPlayMusic")
                mediaPlayer?.start()
            }
        }
    }


    fun stopPlayMusic() {
        //停止音乐播放的真正实现
        mediaPlayer?.apply {
            if (isPlaying) {
                Log.i("sun_keep", "stopPlayMusic")
                // Using pause rather than stop keeps the player prepared, so a later start resumes
                // without a new prepare.
                pause()
            }
        }
        // Cleared even when nothing was playing, so any pending 5-second replay finds active false
        // and does not restart.
        active = false
    }
    
    fun startKeepLiveAction(context: Context) {
        Log.i("sun_keep", "startKeepLiveAction")
        // The alive check runs when the launch is scheduled, not when it fires. SINGLE_TOP keeps
        // the launch from stacking a second copy if the activity is already on top.
        if (!L.getActivityMonitorComponent()
                .isActivityAlive(OnePixelActivity::class.java)
        ) {
            mainHandler!!.postDelayed(object : Runnable {
                override fun run() {
                    Log.i("sun_keep", "launch one pixel Act")
                    context?.apply {
                        val intent = Intent(context, OnePixelActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // NEW_TASK is set because the context here comes from a broadcast
                        // receiver, not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
                        try {
                            // Any failure from send, such as a cancelled PendingIntent, is printed
                            // and otherwise ignored.
                            pendingIntent.send()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            }, 1000)

        }
        // Playback starts right away, without waiting for the one-second delay.
        startPlayMusic()
    }

    fun stopKeepLiveAction() {
        Log.i("sun_keep", "stopKeepLiveAction")
        L.getActivityMonitorComponent()
                .closeActivity(OnePixelActivity::class.java)
        stopPlayMusic()
    }

    /**
     * Declared inner so that onReceive can call the enclosing component's start and stop actions.
     * Any other action is ignored.
     */
    inner class ScreenStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                startKeepLiveAction(context)
            } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                stopKeepLiveAction()
            }

        }

    }

    
    override fun onAttach(context: Context?) {
        // A null context leaves the component unlaunched.
        context?.let { launchKeepLiveService(it) }
    }

    /**
     * Cleanup runs on the context the receiver was registered on; before launchKeepLiveService
     * there is nothing to release.
     */
    override fun release() {
        super.release()
        receiverContext?.apply {
                    try {
                        screenReceiver?.apply {
                            unregisterReceiver(screenReceiver)
                        }
                        screenReceiver = null
                        mediaPlayer?.release()
                    } catch (e: Exception) {
                        //ignore
                    }

                }


    }

    companion object {

        /**
         * Created eagerly with the companion object. Because it is a var, reassigning it changes
         * what getInstance returns from then on.
         */
        var sharedInstance: KeepLiveComponent=KeepLiveComponent()

        fun getInstance(): KeepLiveComponent{
            return  sharedInstance
        }

    }
}
