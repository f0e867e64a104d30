/*
 * Turns either a rendered view or an existing image file into a PNG in a "share" directory, then
 * hands a cache copy of it to ShareActivity for the chosen platform. The providerShare* entry
 * points set the shared platform and loading dialog, check that the platform's app is installed,
 * and ask the current BaseActivity for storage permission. Rendering work then runs in
 * CoroutineUtil.onExecuteByIO, and results go back to the UI thread before doShareActionFinally
 * launches the share. All state (platform, imageFile, shareDir, loadingDialogRef, sharing) lives
 * on one instance, so a second share started before the first finishes overwrites the first one's
 * values.
 */
package com.peltelor.presentation.utils

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Toast
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.share.ShareActivity
import com.peltelor.presentation.components.share.ShareListener
import com.peltelor.presentation.components.share.ShareParams
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference

class ShareImageOutPresenter {

    companion object {
        /**
         * Process-wide instance reached through the companion, so every caller shares the same
         * fields.
         */
        var instance: ShareImageOutPresenter = ShareImageOutPresenter()
    }

    // 分享平台
    var platform: String = "wechat_pyq"
    /**
     * Set just before sharing by saveCanvasImage or providerShareImagePathOut, and read by
     * doShareActionFinally as the source of the cache copy.
     */
    var imageFile: File? = null
    /**
     * Whole directory is deleted by the ShareListener once a share succeeds or fails.
     */
    var shareDir: File? = null

    var mode: Int = 0

    /**
     * Held weakly so the long-lived instance does not keep the dialog and its activity alive. Each
     * entry point replaces it, and every later dismiss call passes null once it has been
     * collected.
     */
    var loadingDialogRef: WeakReference<LoadingDialog>? = null
    /**
     * True from the hand-off to doShareActionFinally until the ShareListener reports a result.
     */
    var sharing: Boolean = false

    /**
     * 挖坑方法（可选）
     * 用于配置分享参数
     */
    fun configureShareParams(shareParams: ShareParams) {
    }

    /**
     * 下载图片 + 保存图片
     */
    suspend fun saveCanvasImage(
        imgUrl: String?,
        getRootViewFun: () -> View?,
        initViewFun: (View, Bitmap?) -> Unit,
        callback: (Boolean) -> Unit
    ) {
        // getRootViewFun must return a view, or `!!` throws NullPointerException before any
        // callback runs.
        val rootView = getRootViewFun.invoke()!!
        // 无图
        if (Check.isEmpty(imgUrl)) {
            // With no URL, the view is filled with a null bitmap and rendered straight away, on
            // the calling coroutine.
            initViewFun.invoke(rootView, null)
            saveCanvasImage(rootView, callback)
        } else {
            // 图片
            val fetchListener = object : BaseBitmapDataSubscriber() {
                // Fresco keeps the delivered bitmap valid only during this callback, so the view
                // is filled and drawn synchronously here. The callback can therefore arrive on a
                // Fresco thread, not the caller's.
                override fun onNewResultImpl(bmp: Bitmap?) {
                    initViewFun.invoke(rootView, bmp)
                    saveCanvasImage(rootView, callback)
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                    // The caller's false branch dismisses the dialog and shows the storage toast.
                    callback(false)
                }
            }
            FrescoUtil.fetchResized(imgUrl, -1, -1, fetchListener)
        }
    }

    /**
     * 视图转图片
     */
    private fun saveCanvasImage(view: View, callback: (Boolean) -> Unit) {
        // A view that was never laid out has zero size, and createBitmap throws for zero width or
        // height. It is measured UNSPECIFIED so it takes its natural size, then laid out at the
        // origin. A view already on screen keeps its size.
        if (view.measuredWidth == 0 || view.measuredHeight == 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view needs about 8.3 MB.
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // The dialog closes once the bitmap is drawn, before the file is written.
        DialogUtil.dismissDialog(loadingDialogRef?.get())
        shareDir = FileHelper.getDir("share")
        // The file is named after the current epoch milliseconds, so each share writes a new file.
        imageFile = File(shareDir, "${System.currentTimeMillis()}.png")
        if (imageFile == null && !imageFile!!.exists()) {
            if (!imageFile!!.mkdirs()) {
                callback(false)
                return
            }
        }
        BitmapUtil.saveBitmap(bitmap, imageFile?.absolutePath)
        // Success is reported once saveBitmap returns. This callback is what lets
        // canvasShareImageAction continue to doShareActionFinally.
        callback(true)
    }

    /**
     * 按需生成视图 + 下载图片 + 保存图片 + 分享
     */
    fun canvasShareImageAction(
        imgUrl: String?,
        getRootViewFun: () -> View?,
        initViewFun: (View, Bitmap?) -> Unit,
        shareSuccFun: (String) -> Unit = {},
        shareFailureFun: (String) -> Unit = {}
    ) {
        // Works against the foreground activity from the activity monitor, not a passed one. If
        // there is none, the share stops with a toast and the dialog is closed.
        val activity = L.getActivityMonitorComponent().currentActivity()
        if (activity == null) {
            ExToast.makeText("分享失败，请重新再试!", 2).show()
            DialogUtil.dismissDialog(loadingDialogRef?.get())
            return
        }

        (activity as BaseActivity).reqPermission(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : BaseActivity.Callback {
                override fun onResult(succ: Boolean) {
                    if (succ) {
                        // 保存图片到本地
                        CoroutineUtil.onExecuteByIO {
                            saveCanvasImage(imgUrl, getRootViewFun, initViewFun) { succ: Boolean ->
                                activity.runOnUiThread {
                                    if (succ) {
                                        sharing = true
                                        // Reads the platform field set by the
                                        // providerShareImageOutDirect overload that started this
                                        // share.
                                        doShareActionFinally(activity, platform, shareSuccFun, shareFailureFun)
                                    } else {
                                        DialogUtil.dismissDialog(loadingDialogRef?.get())
                                        ExToast.makeText("无法保存，请检查存储权限或者存储已满", Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    } else {
                        DialogUtil.dismissDialog(loadingDialogRef?.get())
                        ExToast.makeText("没有获取到读写文件权限，请打开一下哦", Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }

    /**
     * 按需生成分享图
     */
    fun providerShareImageOutDirect(
        activity: Activity,
        index: Int,
        imgUrl: String?,
        getRootViewFun: () -> View?,
        initViewFun: (View, Bitmap?) -> Unit,
        shareSuccFun: (String) -> Unit = {},
        shareFailureFun: (String) -> Unit = {}
    ) {
        // Maps a picker index to a platform name through the share component, then follows the
        // same path as the string overload.
        platform = L.getShareComponent().platformName(index)
        if (!isPlatformAvailable(activity, platform)) {
            return
        }
        loadingDialogRef = WeakReference(LoadingDialog(activity, "正在分享中..."))
        DialogUtil.showDialog(loadingDialogRef?.get())
        canvasShareImageAction(imgUrl, getRootViewFun, initViewFun, shareSuccFun, shareFailureFun)
    }

    /**
     * 按需生成分享图
     */
    fun providerShareImageOutDirect(
        activity: Activity,
        platformStr: String,
        imgUrl: String?,
        getRootViewFun: () -> View?,
        initViewFun: (View, Bitmap?) -> Unit = { shareView: View, bmp: Bitmap? -> },
        shareSuccFun: (String) -> Unit = {},
        shareFailureFun: (String) -> Unit = {}
    ) {
        // initViewFun defaults to a no-op, so the view from getRootViewFun is rendered as it is.
        this.platform = platformStr
        if (!isPlatformAvailable(activity, this.platform)) {
            return
        }
        loadingDialogRef = WeakReference(LoadingDialog(activity, "正在分享中..."))
        DialogUtil.showDialog(loadingDialogRef?.get())
        canvasShareImageAction(imgUrl, getRootViewFun, initViewFun, shareSuccFun, shareFailureFun)
    }

    /**
     * 按需下载分享图
     */
    fun providerShareImagePathOut(
        activity: Activity,
        platformStr: String,
        imgUrl: String?,
        shareSuccFun: (String) -> Unit = {},
        shareFailureFun: (String) -> Unit = {}
    ) {

        // Skips rendering and copies imgUrl, passed as the copy source, into a new file in the
        // share directory.
        this.platform = platformStr
        if (!isPlatformAvailable(activity, this.platform)) {
            return
        }
        // Closes any dialog still referenced from an earlier share before replacing it.
        DialogUtil.dismissDialog(loadingDialogRef?.get())
        loadingDialogRef = WeakReference(LoadingDialog(activity, "正在分享中..."))
        DialogUtil.showDialog(loadingDialogRef?.get())

        // This lookup shadows the activity parameter, which is used only for the install check
        // above.
        val activity = L.getActivityMonitorComponent().currentActivity()
        if (activity == null) {
            ExToast.makeText("分享失败，请重新再试!", 2).show()
            DialogUtil.dismissDialog(loadingDialogRef?.get())
            return
        }

        (activity as BaseActivity).reqPermission(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : BaseActivity.Callback {
                override fun onResult(succ: Boolean) {
                    if (succ) {
                        // 保存图片到本地
                        CoroutineUtil.onExecuteByIO {
                            shareDir = FileHelper.getDir("share")
                            imageFile = File(shareDir, "${System.currentTimeMillis()}.png")
                            if (imageFile == null && !imageFile!!.exists()) {
                                withContext(Dispatchers.Main) {
                                    DialogUtil.dismissDialog(loadingDialogRef?.get())
                                    ExToast.makeText("无法保存，请检查存储权限或者存储已满", Toast.LENGTH_LONG).show()
                                }
                                return@onExecuteByIO
                            }

                            FileHelper.copyFile(imgUrl, imageFile!!.absolutePath)
                            // Runs on Main because doShareActionFinally starts an activity and
                            // shows toasts. Nothing was dismissed earlier on this path, so both
                            // results close the dialog before forwarding.
                            withContext(Dispatchers.Main) {
                                sharing = true
                                doShareActionFinally(activity, this@ShareImageOutPresenter.platform,
                                    shareSuccFun = {
                                        DialogUtil.dismissDialog(loadingDialogRef?.get())
                                        shareSuccFun.invoke(it)
                                    },
                                    shareFailureFun = {
                                         DialogUtil.dismissDialog(loadingDialogRef?.get())
                                         shareFailureFun.invoke(it)
                                    })
                            }
                        }
                    } else {
                        DialogUtil.dismissDialog(loadingDialogRef?.get())
                        ExToast.makeText("没有获取到读写文件权限，请打开一下哦", Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }

    /**
     * 校验平台、显示加载框后加载数据
     */
    fun shareByIndexWithLoader(
        activity: Activity,
        index: Int,
        loadDataFun: () -> Unit,
    ) {
        // Only picks the platform and shows the dialog. Sharing happens through whatever
        // loadDataFun starts, and dismissLoading closes the dialog if that never comes.
        platform = L.getShareComponent().platformName(index)
        if (!isPlatformAvailable(activity, platform)) {
            return
        }
        loadingDialogRef = WeakReference(LoadingDialog(activity, "正在分享中..."))
        DialogUtil.showDialog(loadingDialogRef?.get())
        loadDataFun.invoke()
    }

    private fun isPlatformAvailable(activity: Activity, platform: String): Boolean {
        // Only "sina", "qq" and "qqzone" are checked against installed packages. Every other name,
        // including the default "wechat_pyq", passes.
        if (platform == "sina" && !DeviceUtils.isAppInstalled(activity, "com.sina.weibo")) {
            ExToast.makeText("请先安装微博", Toast.LENGTH_LONG).show()
            return false
        }

        if ((platform == "qq" || platform == "qqzone") && !DeviceUtils.isAppInstalled(
                activity,
                "com.tencent.mobileqq"
            )
        ) {
            ExToast.makeText("请安装QQ", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    fun dismissLoading() {
        DialogUtil.dismissDialog(loadingDialogRef?.get())
    }

    private fun doShareActionFinally(
        activity: Activity,
        platform: String?,
        shareSuccFun: (String) -> Unit = {},
        shareFailureFun: (String) -> Unit = {}
    ) {
        // 做一下备份的文件
        val cpFile =
            File(FileHelper.getCacheDir(activity), "${System.currentTimeMillis()}" + ".jpg")
        // Shares a copy in the cache directory, so deleting shareDir in the listener does not
        // remove the file handed to ShareActivity.
        FileHelper.copyFile(imageFile?.absolutePath, cpFile.absolutePath)

        val shareParams = ShareParams()
        shareParams.shareType = "image"
        shareParams.imagePath = cpFile.absolutePath
        shareParams.platform = platform
        // Receives the fully filled params just before launch. Here it leaves them unchanged.
        configureShareParams(shareParams)
        ShareActivity.startWithCallback(
            activity,
            ShareActivity::class.java,
            shareParams,
            object : BaseActivity.Callback {
                override fun onResult(succ: Boolean) {
                    // Closes the dialog when ShareActivity returns, whatever the result.
                    DialogUtil.dismissDialog(loadingDialogRef?.get())
                }
            })

        // Set after the launch and replaces any earlier listener on the share component, so only
        // the latest share's callbacks run.
        L.getShareComponent().setListener(object : ShareListener {
            override fun onSuccess(content: String?) {
                // Deletes the whole share directory, including files from earlier shares, and
                // clears sharing before notifying the caller.
                FileHelper.deleteFile(shareDir?.path)
                sharing = false
                shareSuccFun.invoke(content ?: "")
            }

            override fun onFailure() {
                FileHelper.deleteFile(shareDir?.path)
                sharing = false
                ExToast.makeText("分享失败", 2).show()
                // The failure callback gets the platform name, or "" when it is null.
                shareFailureFun.invoke(platform ?: "")
            }
        })
    }

    fun setPlaceholderBitmap(sdv: SimpleDraweeView, bmp: Bitmap?) {
        // A null bitmap leaves the view untouched.
        if (bmp == null) return
        // The second argument, false, makes the drawable visible without restarting its animation.
        // The bitmap is wrapped with the application's resources so it scales for screen density.
        sdv.hierarchy.topLevelDrawable.setVisible(true, false)
        sdv.hierarchy.setPlaceholderImage(
            BitmapDrawable(
                PresentationApp.getInstance().application.resources, bmp
            )
        )
    }

}
