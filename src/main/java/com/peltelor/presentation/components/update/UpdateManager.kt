/*
 * Checks a remote version record against the installed version code and, when a newer version is
 * marked for prompting, shows a non-cancelable UpdateDialog. A click on that dialog does one of
 * three things: it records the version as skipped, binds DownloadService to start a download, or,
 * once the download has finished, asks the service to install the APK. The single shared instance
 * holds the dialog, the bound service, the last reported progress and a downloading flag. Both the
 * service's progress callback and the click handler read and write this state.
 */
package com.peltelor.presentation.components.update

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.response.LUpdateResponse
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.view.dialog.UpdateDialog
import com.peltelor.presentation.view.toast.ExToast
import java.lang.ref.WeakReference

class UpdateManager private constructor() : LifecycleObserver {
    
    /**
     * Assigned only in onServiceConnected. The install call below is reached only after progress
     * has reached completion, and progress is reported only by this service, so it is set by then.
     */
    private lateinit var downloadServise:DownloadService
    private var updateDialog: UpdateDialog? = null

    /**
     * Last fraction reported by the service. Zero means no download has started yet, and the click
     * handler picks its action from this value.
     */
    private var downloadProgress = 0.0f
    /**
     * True from a successful bindService until the service reports completion or an error. It
     * makes sure the service is unbound only once.
     */
    private var downloading = false

    private val connection: ServiceConnection by lazy { object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            downloadServise = (service as DownloadService.DownloadBinder).service
            downloadServise.setOnProgressListener(object : DownloadService.OnProgressListener {
                override fun onProgress(progress: Float) {
                    if (updateDialog != null) {
                        if (progress == DownloadService.COMPLETE_PROGRESS && downloading) {
                            PresentationApp.getInstance().application.unbindService(this@UpdateManager.connection)
                            downloading = false
                        } else if (progress == DownloadService.ERROR_PROGRESS && downloading) {
                            PresentationApp.getInstance().application.unbindService(this@UpdateManager.connection)
                            downloading = false
                            updateDialog!!.resetButton()
                        } else {
                            // Scales the fraction to a percent, truncating. For example, 0.429
                            // becomes 42.
                            updateDialog!!.setProgress((100 * progress).toInt())
                        }
                    }
                    // Runs after the branches above, so on completion the bar is forced to 100 and
                    // the button is switched to its install label.
                    if (progress >= DownloadService.COMPLETE_PROGRESS) {
                        updateDialog!!.setProgress(100)
                        updateDialog!!.updateButton.isEnabled = true
                        updateDialog!!.updateButton.text = "点击安装"
                    }
                    // Stored last, so the next click sees the finished or failed state.
                    downloadProgress = progress
                }
            })
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    } }

    fun checkUpdate(activity: Activity) = checkUpdate(activity, false)

    fun checkUpdate(activity: Activity, toToast: Boolean) {
        // Held weakly so the pending request does not keep the activity alive. The dialog is shown
        // only if the activity still exists.
        val wr = WeakReference(activity)
        val installedVersionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        LCoroutine.from {
            return@from L.getApiClientComponent().commonApi.getAppVersion(2).await()
        }.onSuccess {
            val content = it.resultContent
            // No dialog is shown when there is no download URL or when isPrompt is 0.
            if (content == null || TextUtils.isEmpty(content.downloadUrl)) return@onSuccess
            if (content.isPrompt == 0) return@onSuccess
            try {
                val versionCode = content.versionCode
                // a skipped version is only offered again when the user checks manually
                if (L.getPreferenceComponent().getBooleanFlag(skipPrefix + content.versionCode) && !toToast) return@onSuccess
                if (wr.get() != null && versionCode > installedVersionCode) {
                    showUpdateDialog(wr.get()!!, content)
                } else {
                    // The "no new version" toast appears only for manual checks.
                    if (versionCode <= installedVersionCode && toToast) {
                        ExToast.makeText(
                            "没有发现新版本！",
                            Toast.LENGTH_LONG,
                            0
                        ).show()
                    }
                }
            } catch (e: Throwable) {
                LLog.e("Update Manager", e.toString())
            }
        }.execute()
    }

    /**
     * The context must be a LifecycleOwner because of the cast below. The click observer is tied
     * to its lifecycle.
     */
    private fun showUpdateDialog(context: Context, response: LUpdateResponse) {
        updateDialog = UpdateDialog(context)
        updateDialog!!.setCanceledOnTouchOutside(false)
        updateDialog!!.setCancelable(false)
        updateDialog!!.setContent(response.versionDesc)
        // When isForce is 1, the ignore choice is hidden and the dialog stays open while the
        // download runs.
        updateDialog!!.setIgnorable(response.isForce != 1)
        updateDialog!!.clickSubject
            .observe(context as LifecycleOwner, object : Observer<Int?> {
                override fun onChanged(t: Int?) {
                    handleClick(t)
                }

                private fun handleClick(position: Int?) {
                    // 2 marks this version as skipped
                    if (position != null) {
                        if (position == UpdateDialog.ACTION_IGNORE) {
                            L.getPreferenceComponent().setFlag(skipPrefix + response.versionCode, true)
                            return
                        }
                    }
                    // A download starts only while no progress has been recorded, and the old APK
                    // folder is cleared first. Clicks made while progress is between zero and
                    // complete do nothing.
                    if (downloadProgress <= 0.0f) {
                        clearApkDir(context)
                        val intent = Intent(context, DownloadService::class.java)
                        intent.putExtra("download_url", response.downloadUrl)
                        // The URL is passed in the "download_url" extra. The result of bindService
                        // becomes the downloading flag.
                        downloading = PresentationApp.getInstance().application.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                        if (response.isForce != 1) {
                            updateDialog!!.dismiss()
                        }
                    } else if (downloadProgress >= DownloadService.COMPLETE_PROGRESS) {
                        updateDialog!!.updateButton.isEnabled = true
                        updateDialog!!.updateButton.text = "点击安装"
                        downloadServise.installApk()
                    }
                }
            })
        updateDialog!!.show()
    }

    private fun clearApkDir(context: Context) {
        // Deletes the whole apk folder under the app's external files directory.
        val dir = context.getExternalFilesDir(apkDirName)
        FileHelper.deleteFile(dir!!.absolutePath)
    }

    companion object {
        private val TAG = UpdateManager::class.java.simpleName
        private val instance: UpdateManager = UpdateManager()
        /**
         * Joined with the version code to form the preference key. For example, version 12 gives
         * "skip_12".
         */
        private var skipPrefix = "skip_"
        private var apkDirName = "apk"

        fun getInstance(): UpdateManager {
            return instance
        }
    }
}
