/*
 * Shows the user's avatar rendered on `texture`, lets the user pick a pose from a horizontal list,
 * and saves the current frame as a PNG that is then opened in `ShareImgActivity`. `startInit`
 * reads the engine config extra and finishes at once if it is empty; otherwise it builds the
 * render wrapper and the pose list. `viewAction` is the wrapper's callback object: `fetchData`
 * hands over a render bean built from the config, and `finishCreateModel` fills the pose list and
 * loads the particle animation. Pose taps reach `playPose` through the adapter's callback, and the
 * lifecycle methods pass the same `texture` on to the wrapper.
 */
package com.peltelor.live2dlite.features.home.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.share.ShareImgActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.MusicComponent
import com.peltelor.presentation.utils.BitmapUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.RecyclerViewUtils
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.recycleview.LLinearLayoutManager
import com.peltelor.presentation.view.toast.ExToast
import kotlinx.android.synthetic.main.activity_photo_house.*
import java.io.File

class PhotoHouseActivity : BaseActivity() {

    private var avatarRenderWrapper: AvatarRenderWrapper? = null
    private var poseAdapter: PoseAdapter? = null
    private var engineConfig: String? = null

    companion object {
        /**
         * The extra key must match the one `startInit` reads; the same config is later forwarded
         * unchanged to the share screen.
         */
        fun start(context: Context, engineConfigStr: String) {
            val intent = Intent(context, PhotoHouseActivity::class.java)
            intent.putExtra("ext_engine_config", engineConfigStr)
            NavUtil.startActivity(context, intent)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_photo_house
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        engineConfig = intent?.getStringExtra("ext_engine_config")
        // An empty or missing config ends the activity before any rendering or listener setup, so
        // later code can read `engineConfig` as set.
        if (Check.isEmpty(engineConfig)) {
            ExToast.makeText("初始化失败").show()
            finish()
            return
        }
        L.getAnalyticComponent().track("enterCamera")
        initView()
        bindAction()
    }

    private fun initView() {
        // The wrapper is initialised on `texture`, the same view that is passed to `onResume` and
        // `onDestroy` and read when shooting.
        avatarRenderWrapper = AvatarRenderWrapper(this, viewAction, true, false)
        avatarRenderWrapper!!.init(texture)

        // The tapped position is passed straight to `playPose`; position 0 is the adapter's "无"
        // tab.
        poseAdapter = PoseAdapter(this) {
            avatarRenderWrapper?.playPose(it)
        }
        recycle_view.layoutManager = LLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_view.adapter = poseAdapter
        // Change animations are turned off below so that rebinding the old and new tabs on a
        // selection change does not flash.
        recycle_view.itemAnimator = RecyclerViewUtils.createItemAnimator()
        (recycle_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    var viewAction = object : AvatarViewAction {

        override fun getOwnerActivity(): Activity? {
            return this@PhotoHouseActivity
        }

        override fun fetchData(getRenderBean: (AvatarViewAction.RenderBean) -> Unit) {
            // Only the engine config is filled in; the other three fields are empty, and a null
            // config becomes an empty string.
            return getRenderBean(AvatarViewAction.RenderBean.create("", "", "", engineConfig ?: ""))
        }

        override fun checkEnviroment(): Boolean {
            // Returns true only while the monitored current activity is a `PhotoHouseActivity`.
            if (L.getActivityMonitorComponent().currentActivity() != null
                && L.getActivityMonitorComponent().currentActivity()!! is PhotoHouseActivity
            ) {
                return true
            }
            return false
        }

        override fun finishCreateModel(id: Int, engineConfigStr: String, suitId: String) {
            // Sizes the pose list; through `setData` this also plays pose 0.
            loadData()
            //导入资源
            // The particle id and md5 come from the user's avatar config. Empty strings are passed
            // when no particle is set.
            val animationConfig = DownResManager.inst().getParticleAnimationConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: "", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: "")
            val animationImgs = DownResManager.inst().getParticleAnimationImgs(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: "", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: "")
            LottieUtils.loadAnim(
                touch_anim,
                animationConfig, animationImgs
            )
        }
    }

    fun loadData() {
        // The list is hidden when there are no poses, yet the adapter still gets size + 1 so that
        // it keeps the "无" tab. For example, 3 poses give 4 tabs at positions 0 to 3.
        if (avatarRenderWrapper!!.getMyPoseSize() == 0) {
            recycle_view.visibility = View.GONE
        } else {
            recycle_view.visibility = View.VISIBLE
        }
        poseAdapter!!.setData(avatarRenderWrapper!!.getMyPoseSize() + 1)
    }

    private fun bindAction() {
        photo_ic_back.setOnClickListener {
            // Taps are debounced for 300 ms here and for 500 ms on the shoot button.
            Check.debounce(it, 300)
            L.getMusicComponent()
                .playSound("${MusicComponent.musicDir}/normal_btn_click.mp3")
            onBackPressed()
        }
        shoot.setOnClickListener {
            Check.debounce(it, 500)
            L.getMusicComponent()
                .playSound("${MusicComponent.musicDir}/normal_btn_click.mp3")

            L.getAnalyticComponent().track("takePhoto")

            providerShootAction()
        }
    }

    private fun providerShootAction() {
        // All of the work below runs synchronously between showing and dismissing the dialog.
        val loadingDialog = LoadingDialog(this, "奋力处理中...")
        DialogUtil.showDialog(loadingDialog)
        // The previous capture's file is deleted before a new timestamped name is made.
        FileHelper.deleteFile(imgFile?.absolutePath)
        imgFile = FileHelper.createFile("live2d_img_" + System.currentTimeMillis() + ".png")
        val bitmap = texture.bitmap
        // With no bitmap the dialog is only dismissed, and no share screen opens.
        if (bitmap != null) {
            bitmap.let {
                var w = it.width
                var h = it.height

                //等比例放大到最接近的尺寸
                val wScale = ViewUtils.screenWidth().toFloat() / w
                val hScale = ViewUtils.getScreenHeight().toFloat() / h
                // The larger ratio is used so that the image covers the screen in both directions.
                // For example, 540x960 on a 1080x2400 screen gives wScale 2.0 and hScale 2.5, so
                // the image becomes 1350x2400.
                val nScale = if (wScale > hScale) wScale else hScale
                w = (w * nScale).toInt()
                h = (h * nScale).toInt()
                // Passing `false` turns off filtering, so the scaling samples without smoothing.
                val scaleBitmap = Bitmap.createScaledBitmap(it, w, h, false)

                BitmapUtil.saveBitmap(
                    scaleBitmap,
                    imgFile?.absolutePath
                )
                // Both bitmaps are recycled once the PNG is written.
                BitmapUtil.recycle(it)
                BitmapUtil.recycle(scaleBitmap)
            }
            // The file is registered with the media store before the share screen opens.
            FileHelper.addToMediaStore(PresentationApp.getInstance().application, "image/*", imgFile)

            DialogUtil.dismissDialog(loadingDialog)
            val intent = Intent(this, ShareImgActivity::class.java)
            // The share screen receives the saved path and the engine config.
            intent.putExtra("ex_img_url", imgFile?.absolutePath)
            intent.putExtra("ext_engine_config", engineConfig)
            NavUtil.startActivity(this, intent)
        } else {
            DialogUtil.dismissDialog(loadingDialog)
        }
    }

    /**
     * The last capture is kept so that the next shot can delete its file.
     */
    private var imgFile: File? = null

    override fun onPause() {
        super.onPause()
        avatarRenderWrapper?.onPause()
    }

    override fun onResume() {
        super.onResume()
        avatarRenderWrapper?.onResume(texture)
    }

    override fun onDestroy() {
        super.onDestroy()
        avatarRenderWrapper?.onDestroy(texture)
    }
}
