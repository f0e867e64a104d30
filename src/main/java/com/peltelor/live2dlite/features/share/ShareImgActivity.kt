/*
 * Shows an image file whose path arrives as an intent extra, and lets the user share it to one of
 * four channels, save a copy, or leave. startInit reads the path and ends the activity with a
 * toast when it is empty; otherwise initView loads the file into the image view and bindAction
 * wires the buttons. Every action reads the shared path field. Both title-bar buttons delete that
 * file before leaving. Saving copies it through LCoroutine and removes the new copy on failure.
 */
package com.peltelor.live2dlite.features.share

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.home.photo.PhotoHouseActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.share.ShareComponent
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.FrescoLoader
import com.peltelor.presentation.utils.ShareImageOutPresenter
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.XTitleBar
import com.peltelor.presentation.view.toast.ExToast
import kotlinx.android.synthetic.main.activity_share_img.*

class ShareImgActivity : BaseActivity() {
    // Set once in startInit; an empty value ends the activity before any view or listener is set
    // up.
    var path = ""

    override fun startInit() {
        intent?.let {
            path = it.getStringExtra(EX_IMG_URL).orEmpty()
        }

        // Returning here skips initView and bindAction, so no listener ever runs with an empty
        // path.
        if (Check.isEmpty(path)) {
            ExToast.makeText("产生图片失败，请重新再试", 2).show()
            finish()
            return
        }

        initView()
        bindAction()
    }

    private fun initView() {
        StatusBarUtils.setTransparent(this)
        FrescoLoader.create()
            .setDraweeView(image)
            .setUrl("file://$path")
            .load()
    }

    private fun bindAction() {
        title_bar.setLeftViewClickListener(object : XTitleBar.LeftViewClickListener {
            override fun onClick() {
                FileHelper.deleteFile(path)
                finish()
            }
        })
        title_bar.setRightViewClickListener(object : XTitleBar.RightViewClickListener {
            override fun onClick() {
                FileHelper.deleteFile(path)
                // Forwards the "ext_engine_config" extra of this intent, or an empty string when
                // it is absent.
                PhotoHouseActivity.start(this@ShareImgActivity, intent?.getStringExtra("ext_engine_config").orEmpty())
                finish()
            }
        })
        share_wx.setOnClickListener {
            // Each share and save button calls Check.debounce(it, 300) before its action runs.
            Check.debounce(it, 300)
            onShareAction(ShareComponent.TYPE_WECHAT)
        }
        share_qq.setOnClickListener {
            Check.debounce(it, 300)
            onShareAction(ShareComponent.TYPE_QQ)
        }
        share_pyq.setOnClickListener {
            Check.debounce(it, 300)
            onShareAction(ShareComponent.TYPE_WECHAT_PYQ)
        }
        share_qq_zone.setOnClickListener {
            Check.debounce(it, 300)
            onShareAction(ShareComponent.TYPE_QQZONE)
        }
        save.setOnClickListener {
            Check.debounce(it, 300)
            reqPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : BaseActivity.Callback {
                    override fun onResult(gotPermission: Boolean) {
                        if (gotPermission) {
                            // The name carries the current millisecond time, e.g.
                            // live2d_1700000000000.jpg; a null result stops the save before any
                            // copy starts.
                            val file = FileHelper.createFile("live2d_${System.currentTimeMillis()}.jpg")
                            if (file == null) {
                                ExToast.makeText("保存失败，请重新再试！").show()
                                return
                            }
                            try {
                                LCoroutine.from {
                                    FileHelper.copyFile(path, file.absolutePath)
                                }.onSuccess {
                                    // The media scanner broadcast runs only after the copy
                                    // succeeds and points at the new file, not the source path.
                                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                                    ExToast.makeText("保存成功", Toast.LENGTH_SHORT).show()
                                }.onError { _, _ ->
                                    ExToast.makeText("保存失败，请重新再试！", 2).show()
                                    // Deletes the destination file so that a failed copy leaves no
                                    // partial file behind.
                                    FileHelper.deleteFile(file.absolutePath)
                                }.execute()
                            } catch (e: java.lang.Exception) {
                                ExToast.makeText("保存失败，请重新再试！", 2).show()
                                FileHelper.deleteFile(file.absolutePath)
                            }
                        }
                    }
                })
        }
    }

    private fun onShareAction(shareType: Int) {
        // The platform name is computed from the same type twice, once for the analytics event and
        // once for the presenter.
        L.getAnalyticComponent().track("sharePhoto", "channel", L.getShareComponent().platformName(shareType))
        ShareImageOutPresenter.instance.providerShareImagePathOut(
            this,
            L.getShareComponent().platformName(shareType),
            path
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_share_img

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Finishes without the deleteFile call that the title-bar buttons make.
        finish()
    }

    companion object {
        /**
         * Intent extra key under which startInit expects the image file path.
         */
        const val EX_IMG_URL = "ex_img_url"
    }
}
