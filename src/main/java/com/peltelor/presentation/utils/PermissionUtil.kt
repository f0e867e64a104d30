/*
 * Checks that the microphone really works by opening and starting a mono, 16-bit recording at
 * 44100 Hz, instead of trusting the granted permission. Any exception, or a recorder that does not
 * reach the recording state, counts as false.
 */
package com.peltelor.presentation.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object PermissionUtil {

    /**
     * Tries to start a recording, since some systems grant the permission but give no microphone.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun canRecordAudio(): Boolean {
        val rate = 44100
        val size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        var record: AudioRecord? = null
        return try {
            record = AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
            record.startRecording()
            record.recordingState == AudioRecord.RECORDSTATE_RECORDING
        } catch (e: Exception) {
            false
        } finally {
            // The recorder is stopped only if it started, and is released in every case, so the
            // microphone is free again when this returns.
            record?.let {
                if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) it.stop()
                it.release()
            }
        }
    }
}
