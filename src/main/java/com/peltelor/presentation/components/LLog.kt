/*
 * Each log or e call prints to logcat and appends a timestamped line to a file named after the
 * day, in the logs dir under the app's files dir. uploadLog hands every file in that dir to
 * LogUploader. write is synchronized on the object, which also guards the two shared
 * SimpleDateFormat instances, since that class is not thread-safe.
 */
package com.peltelor.presentation.components

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.view.toast.ExToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: each line goes to logcat and to a daily file under files/logs, which
 * uploadLog sends to the server.
 */
object LLog {
    private val dayFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
        write("I", tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
        write("E", tag, msg)
    }

    @JvmStatic
    fun logDir(): File? = PresentationApp.getInstance().application?.filesDir?.let { File(it, "logs") }

    @Synchronized
    private fun write(level: String, tag: String, msg: String) {
        val dir = logDir() ?: return
        try {
            dir.mkdirs()
            // A single Date names the file and stamps the line, so an entry at 23:59:59.999 lands
            // in that day's file.
            val now = Date()
            File(dir, dayFormat.format(now) + ".log")
                .appendText("${timeFormat.format(now)} $level/$tag: $msg\n")
        } catch (e: Exception) {
            // A failed write only warns in logcat, so callers never see the exception.
            Log.w("LLog", e)
        }
    }

    /**
     * Uploads every log file through LogUploader; with showToast the result is shown.
     */
    @JvmStatic
    fun uploadLog(activity: AppCompatActivity, showToast: Boolean) {
        // An empty list when the dir is missing or cannot be listed.
        val files = logDir()?.listFiles()?.filter { it.isFile }.orEmpty()
        val uploader = LogUploader(activity)
        // Each file's position in the list is its index; its length is cut to Int.
        files.forEachIndexed { index, file -> uploader.addFile(file.absolutePath, index, file.length().toInt()) }
        uploader.setStateCallback {
            // Any state other than STATE_START ends the upload, so the uploader is released then.
            if (it == LogUploader.STATE_START) return@setStateCallback
            if (showToast) {
                ExToast.makeText(if (it == LogUploader.STATE_SUCCESS) "日志上传成功" else "日志上传失败").show()
            }
            uploader.release()
        }
        uploader.startUpload()
    }
}
