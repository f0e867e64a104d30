/*
 * Previews a particle decoration on the user's avatar and lets the user either unlock it with
 * coins or switch to it. The static start method packs the particle bean and engine config into
 * the intent, and startInit reads them back, then runs initView and bindAction in that order. The
 * render wrapper, created in initView, asks viewAction for model data and calls finishCreateModel
 * when the model is ready; that callback applies the preview particle. onStop and onDestroy put
 * the user's saved particle back, so the preview does not outlive the screen.
 */
package com.peltelor.live2dlite.avatar.paticle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarLoadingView
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.SyncResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.toast.ExToast
import com.message.presentation.view.dialog.DefaultAlertDialog
import kotlinx.android.synthetic.main.activity_deco_particle_preview.*

class DecoParticlePreviewActivity : BaseActivity() {

    // Set once in startInit and non-null after it returns normally, which the later !! uses rely
    // on.
    private var particleBean: LParticleBean? = null
    // Falls back to an empty string when the extra is absent; it is handed to the renderer through
    // fetchData.
    private var engineConfig: String? = null
    private var avatarRenderWrapper: AvatarRenderWrapper? = null
    private var avatarLoadingView: AvatarLoadingView? = null

    companion object {
        /**
         * The extra keys written here must match the ones startInit reads.
         */
        fun start(context: Context, engineConfig: String, particleBean: LParticleBean){
            val intent = Intent(context, DecoParticlePreviewActivity::class.java)
            intent.putExtra("ext_particle_bean", particleBean)
            intent.putExtra("ext_engine_config", engineConfig)
            NavUtil.startActivity(context, intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // The balance is re-read each time the screen becomes visible, for example after coming
        // back from the recharge screen opened below.
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        particleBean = intent?.getParcelableExtra<LParticleBean>("ext_particle_bean")
        engineConfig = intent?.getStringExtra("ext_engine_config") ?: ""
        // Without a bean, initView would throw on its !! reads, so the activity finishes and
        // returns before any view is bound or listener registered.
        if(particleBean == null){
            ExToast.makeText("初始化失败").show()
            finish()
            return
        }
        initView()
        bindAction()
    }

    private fun initView() {
        // viewAction is passed in so the wrapper can pull model data from it and report back
        // through finishCreateModel.
        avatarRenderWrapper = AvatarRenderWrapper(this, viewAction)
        avatarRenderWrapper!!.init(texture)

        particle_title.text = particleBean!!.name
        particle_des.text = particleBean!!.desc
        tv_price.text = particleBean!!.price.toString()
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
        // Both buttons start hidden, and each branch below reveals exactly one of them.
        btn_confirm.visibility = View.GONE
        btn_buy.visibility = View.GONE
        val currentUsingId = UserAvatarConfigMananger.inst().curAvatarParticleId
        // The particle already in use gets a greyed confirm button whose label is not the switch
        // label, so its click handler does nothing.
        if(currentUsingId == particleBean!!.id){
            btn_confirm.visibility = View.VISIBLE
            btn_confirm.background = resources.getDrawable(R.drawable.bg_btn_big_disable)
            btn_confirm.text = "当前效果"
            btn_confirm.setTextColor(resources.getColor(R.color.grey_center))
        }else{
            val lockInfoMap = GoodsStore.create().particleLockInfo
            val lockInfo = lockInfoMap[particleBean?.id]
            // A missing map entry, or any isUnlocked value other than 1, is treated as locked.
            if(null != lockInfo && lockInfo.isUnlocked == 1){
                refreshSwitchBtn()
            }else{
                btn_buy.visibility = View.VISIBLE
                btn_buy.layoutParams.width = ViewUtils.dp(225f)
            }
        }
        // A null config hides the balance; it shows only when view_pay_entry is 1 and payment is
        // enabled.
        ConfigStore.create().getAppConfig { config ->
            tv_gold_num.visibility = if (config != null && config.view_pay_entry == 1 && L.isPayEnabled()) View.VISIBLE else View.GONE
        }

    }

    private fun refreshSwitchBtn() {
        val lockInfoMap = GoodsStore.create().particleLockInfo
        // Marks the cached lock entry as unlocked so a later preview of the same particle takes
        // the unlocked branch; with no entry for the key, nothing is changed.
        lockInfoMap[particleBean?.id ?: ""]?.isUnlocked = 1
        btn_confirm.visibility = View.VISIBLE
        btn_confirm.background = resources.getDrawable(R.drawable.bg_btn_blue_big)
        btn_confirm.text = "更换效果"
        btn_confirm.setTextColor(resources.getColor(R.color.white))
    }

    private fun bindAction() {
        // Registered here and removed in onDestroy.
        HomeStore.create().virtualCoinSubject.addObserver(coinObserver)
        back.setOnClickListener {
            Check.debounce(it, 300)
            finish()
        }
        btn_confirm.setOnClickListener {
            Check.debounce(it, 300)
            // The button text serves as state: only the label set by refreshSwitchBtn triggers a
            // switch.
            if (btn_confirm.text == "更换效果") {
                // Nothing happens while the wrapper reports an empty engine config string.
                if (Check.isEmpty(avatarRenderWrapper?.getEngineConfigStr())) return@setOnClickListener
                // Only after the particle config sync calls back is the saved user config updated
                // and the switch event emitted with the bean.
                SyncResManager.inst().updateParticleConfig(particleBean?.id ?: "") {
                    UserAvatarConfigMananger.inst().updateUserConfig(particleBean!!)
                    L.getEventComponent().getEventSubject("key_switch_particle")
                        .onNext(particleBean!!)
                }
            }
        }
        btn_buy.setOnClickListener {
            Check.debounce(it, 300)
            val userStatus = L.getUserInfoComponent().userStatus
            // With a balance of 30 and a price of 50, a dialog offering a recharge appears and no
            // unlock request is sent.
            if (userStatus < particleBean!!.price) {
                val dialog = DefaultAlertDialog(
                    this@DecoParticlePreviewActivity,
                    "你的元气币不足",
                    "",
                    "取消",
                    "获取元气币",
                    mCancelFun = {

                    },
                    mConfirmFun = {
                        L.getAnalyticComponent().track("enterFund", "from", "particle")
                        GoldRechargeActivity.go(this@DecoParticlePreviewActivity)
                    }
                )
                DialogUtil.showDialog(dialog)
                return@setOnClickListener
            }
            // On success the local balance is reduced by the price, e.g. 100 − 30 = 70, and the
            // buy button is replaced by the switch button.
            GoodsStore.create().unLockParticle(particleBean?.id ?: "",1 ,particleBean?.name ?: ""){
                L.getAnalyticComponent().track("unlockEffect","id",particleBean?.id ?: "")
                btn_buy.visibility = View.GONE
                val userInfo = L.getUserInfoComponent()
                userInfo.userStatus = userInfo.userStatus -  particleBean!!.price
                tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()

                refreshSwitchBtn()
            }


        }
        // Tapping the balance opens recharge with the same tracking event as the low-balance
        // dialog.
        tv_gold_num.setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("enterFund", "from", "particle")
            GoldRechargeActivity.go(this@DecoParticlePreviewActivity)
        }
    }

    override fun onPause() {
        super.onPause()
        avatarRenderWrapper?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The same texture view given to init is handed back on resume.
        avatarRenderWrapper?.onResume(texture)
    }

    override fun onStop() {
        super.onStop()
        // Restores the user's saved particle so the previewed one does not remain applied after
        // leaving; onDestroy repeats this.
        AvatarRenderWrapper.setParticleConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        AvatarRenderWrapper.setParticleConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle, false)
        HomeStore.create().virtualCoinSubject.removeObserver(coinObserver)
        avatarLoadingView?.onDestroy()
        avatarRenderWrapper?.onDestroy(texture)
    }

    // The emitted value is ignored; the stored balance is read again instead.
    private val coinObserver: (Int) -> Unit = { gold ->
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
    }

    // The wrapper's source of model data and its callbacks, bound to this activity's state.
    var viewAction = object : AvatarViewAction {
        override fun fetchData(getRenderBean: (AvatarViewAction.RenderBean) -> Unit) {
            // The model id, md5 and url come from the user's saved avatar config, each defaulting
            // to an empty string, together with this screen's engine config.
            getRenderBean(
                AvatarViewAction.RenderBean.create(
                    UserAvatarConfigMananger.inst()
                        .userAvatarConfig?.model?.id ?: "",
                    UserAvatarConfigMananger.inst()
                        .userAvatarConfig?.model?.md5 ?: "",
                    UserAvatarConfigMananger.inst()
                        .userAvatarConfig?.model?.url ?: "",
                    engineConfig ?: ""))
        }

        // Applies the preview particle, then loads the particle's animation config and images,
        // looked up by id and md5, into the touch_anim view.
        override fun finishCreateModel(modelId: Int, engineConfigStr: String, suitId: String) {
            // 头像动画出来，即开始粒子动画
            AvatarRenderWrapper.setParticleConfig(particleBean, false)

            val lottieView = findViewById<LottieAnimationView>(R.id.touch_anim)
            LottieUtils.loadAnim(lottieView ,
                DownResManager.inst().getParticleAnimationConfig(particleBean?.id ?: "", particleBean?.md5 ?: ""),
                DownResManager.inst().getParticleAnimationImgs(particleBean?.id ?: "", particleBean?.md5 ?: "")
            )

        }

        override fun getOwnerActivity(): Activity? {
            return this@DecoParticlePreviewActivity
        }

        // Returns true only when the currently monitored activity is a DecoParticlePreviewActivity
        // instance, not necessarily this one.
        override fun checkEnviroment(): Boolean {
            if(L.getActivityMonitorComponent().currentActivity() != null){
                val activity = L.getActivityMonitorComponent().currentActivity()!!
                if(activity is DecoParticlePreviewActivity){
                    return true
                }
            }
            return false
        }

    }

    // Supplies the layout whose views are referenced through the synthetic imports.
    override fun getLayoutId(): Int {
        return R.layout.activity_deco_particle_preview
    }
}
