/*
 * Shows a full-screen preview of one avatar suit passed in the intent, rendering it on the texture
 * view through AvatarRenderWrapper and offering unlock or switch actions that depend on the suit's
 * lock state. startInit reads the suit, then initView sets up the loading overlay, the renderer,
 * the labels and which buttons appear, and bindAction wires the click handlers. The text on
 * btn_confirm doubles as state: its click handler compares the shown string to choose between
 * unlocking by ad and switching. Unlocks by coins, by ad, or by the gift entry all end in
 * refreshSwitchBtn. Lifecycle callbacks forward pause, resume and destroy to the renderer and
 * remove the coin observer.
 */
package com.peltelor.live2dlite.features.decor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.avatar.AvatarLoadingView
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.SyncResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.ad.RewardVideoAdController
import com.peltelor.live2dlite.features.ad.TTAdManagerHolder
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.toast.ExToast
import com.message.presentation.view.dialog.DefaultAlertDialog

import kotlinx.android.synthetic.main.activity_deco_suit_album_preview.*

class DecoSuitPreviewActivity : BaseActivity() {

    // Null until startInit reads the extra; startInit finishes the activity when it is missing, so
    // later code dereferences it with !!.
    private var suitBean: LUserAvatarModel? = null
    private var avatarRenderWrapper: AvatarRenderWrapper? = null
    // Callbacks handed to AvatarRenderWrapper; checkEnviroment reports true only while this
    // activity is the current one in the activity monitor.
    var viewAction: AvatarViewAction = object : AvatarViewAction {
        override fun getOwnerActivity(): Activity? {
            return this@DecoSuitPreviewActivity
        }

        override fun checkEnviroment(): Boolean {
            return L.getActivityMonitorComponent().currentActivity() is DecoSuitPreviewActivity
        }

        // After a 1400 ms delay this hides the loading overlay and starts the touch particle
        // animation. The particle id and md5 come from the user's current avatar config, with
        // empty strings when the config or particle is absent.
        override fun finishCreateModel(code: Int, engineConfigStr: String, suitId: String) {
            root_view.postDelayed({
                avatarLoadingView?.finishLoading()
                //初始化新形象启动触碰动画
                LottieUtils.loadAnim(touch_anim, DownResManager.inst().getParticleAnimationConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id?:"", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5?:""),DownResManager.inst().getParticleAnimationImgs(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id?:"", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5?:""))
            }, 1400)
        }

        // Builds the render bean from this suit's id, md5 and url, with empty strings for missing
        // fields, and hands it back synchronously.
        override fun fetchData(getRenderBean: (AvatarViewAction.RenderBean) -> Unit) {
            val renderBean = AvatarViewAction.RenderBean.create(suitBean?.id ?: "", suitBean?.md5 ?: "", suitBean?.url ?: "")
            getRenderBean(renderBean)
        }
    }

    // Created in initView; it stays null until then.
    private var avatarLoadingView: AvatarLoadingView? = null
    // Four star drawables, loaded when the activity is constructed, that cover star levels 2 to 5.
    var startImagesRes: List<Drawable> = listOf(App.inst().resources.getDrawable(R.drawable.ic_suit_start_level2), App.inst().resources.getDrawable(R.drawable.ic_suit_start_level3), App.inst().resources.getDrawable(R.drawable.ic_suit_start_level4), App.inst().resources.getDrawable(R.drawable.ic_suit_start_level5))

    override fun getLayoutId(): Int {
        return R.layout.activity_deco_suit_album_preview
    }

    // Refreshes the balance each time the activity becomes visible, for example on returning from
    // GoldRechargeActivity.
    override fun onStart() {
        super.onStart()
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        // When the suit extra is missing, the early return below skips initView and bindAction, so
        // no views are bound and no observer is registered.
        suitBean = intent?.getParcelableExtra("ext_suit_bean")
        //判断来自礼物入口
        isReceiveGift = intent?.getStringExtra("ext_from").equals("gift")
        if (suitBean == null) {
            ExToast.makeText("初始化失败").show()
            finish()
            return
        }
        // Runs after the null check, so the !! cannot fail here.
        L.getAnalyticComponent().track("enterAvatarDetail", "Avatar_id", suitBean!!.id)
        initView()
        bindAction()
    }

    // Leaves the same way as the back button.
    override fun onBackPressed() {
        finish()
    }

    private fun initView() {
        //初始化广告
        if (!isReceiveGift) {
            // Ads are initialized only for the normal entry, because the gift entry goes straight
            // to the switch button.
            TTAdManagerHolder.init(this@DecoSuitPreviewActivity)
        }
        avatarLoadingView?.show()
        // The wrapper gets viewAction, whose fetchData supplies this suit's resource and whose
        // finishCreateModel ends the loading state.
        avatarRenderWrapper = AvatarRenderWrapper(this@DecoSuitPreviewActivity, viewAction)
        avatarRenderWrapper!!.init(texture)
        avatarLoadingView = AvatarLoadingView(suitBean?.id ?: "", this)
        ViewUtils.addView(root_view, avatarLoadingView)
        // The overlay follows the wrapper's progress, so it is bound after the wrapper exists.
        avatarLoadingView?.bindProgressLoading(avatarRenderWrapper?.progressEvent)
        avatarLoadingView?.show()

        // Star levels 2 to 5 map to indices 0 to 3 of startImagesRes. For example, starLevel 4
        // shows ic_suit_start_level4. A level outside 2 to 5 shows no star image.
        star_level.setImageDrawable(startImagesRes.getOrNull(suitBean!!.starLevel - 2))
        preview_title.text = suitBean!!.name
        suit_title.text = suitBean!!.name
        tv_artist.text = suitBean!!.artist
        tv_modelist.text = suitBean!!.modeler
        suit_des.text = suitBean!!.desc
        tv_price.text = suitBean!!.price.toString()
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
        // Both button areas start hidden; each branch below reveals one group.
        btn_confirm.visibility = View.GONE
        ll_btns.visibility = View.GONE
        //当前已经装扮的形象
        if (UserAvatarConfigMananger.inst().curAvatarSuitId == suitBean!!.id) {
            // The suit already worn gets a grey "当前形象" button; the click handler matches neither
            // of its strings, so tapping it does nothing.
            btn_confirm.visibility = View.VISIBLE
            btn_confirm.background = resources.getDrawable(R.drawable.bg_btn_big_disable)
            btn_confirm.text = "当前形象"
            btn_confirm.setTextColor(resources.getColor(R.color.grey_center))
        } else {
            val suitUnLockInfo = GoodsStore.create().decoLockInfo
            val lockInfo = suitUnLockInfo[suitBean?.id]
            // A suit counts as unlocked when its map entry has isUnlocked == 1 or the entry came
            // from a gift. A missing entry means locked.
            if (lockInfo?.isUnlocked == 1 || isReceiveGift) {
                refreshSwitchBtn()
            } else {
                // Coin-only unlock: a single buy button widened to 225 dp, with the video button
                // hidden.
                if (suitBean?.isYuanQiOnlyUnLock() == true) {
                    ll_btns.visibility = View.VISIBLE
                    btn_buy.visibility = View.VISIBLE
                    btn_buy.layoutParams.width = ViewUtils.dp(225f)
                    btn_video.visibility = View.GONE
                } else if (suitBean?.isAdOnlyUnLock() == true) {
                    ll_btns.visibility = View.GONE
                    btn_confirm.visibility = View.VISIBLE
                    btn_confirm.background = resources.getDrawable(R.drawable.bg_btn_blue_big)
                    btn_confirm.text = "观看视频解锁"
                    btn_confirm.setTextColor(resources.getColor(R.color.white))
                    // The ad controller is created once and reused for later clicks.
                    if (adVideoUnLock == null) {
                        adVideoUnLock = RewardVideoAdController(this, Constants.AD_SDK_CODEID)
                    }
                } else if (suitBean?.isYuanQiAndAdUnLock() == true) {
                    ll_btns.visibility = View.VISIBLE
                    btn_buy.visibility = View.VISIBLE
                    btn_video.visibility = View.VISIBLE
                    if (adVideoUnLock == null) {
                        adVideoUnLock = RewardVideoAdController(this, Constants.AD_SDK_CODEID)
                    }
                }
            }
        }
        ConfigStore.create().getAppConfig {
            // The balance shows only when the config has view_pay_entry == 1 and payment is
            // enabled. A null config hides it.
            tv_gold_num.visibility = if (it?.view_pay_entry == 1 && L.isPayEnabled()) View.VISIBLE else View.GONE
        }
    }

    /**
     * 切换成切换形象
     */
    fun refreshSwitchBtn() {
        // Marks the suit unlocked in the GoodsStore map through a safe call, so nothing is
        // recorded when the map has no entry for this id. The "更换形象" text then routes the next
        // confirm click to switching.
        val suitUnLockInfo = GoodsStore.create().decoLockInfo
        suitUnLockInfo[suitBean?.id ?: ""]?.isUnlocked = 1
        btn_confirm.visibility = View.VISIBLE
        btn_confirm.background = resources.getDrawable(R.drawable.bg_btn_blue_big)
        btn_confirm.text = "更换形象"
        btn_confirm.setTextColor(resources.getColor(R.color.white))
    }

    // Set in startInit before initView reads it.
    private var isReceiveGift: Boolean = false
    var adVideoUnLock: RewardVideoAdController? = null
    // Ignores the pushed value and rereads the balance. It is kept in a field so that onDestroy
    // can remove the same instance.
    private val coinObserver: (Int) -> Unit = {
        tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
    }

    private fun bindAction() {
        // Paired with removeObserver in onDestroy.
        HomeStore.create().virtualCoinSubject.addObserver(coinObserver)
        back.setOnClickListener {
            Check.debounce(it, 300)
            finish()
        }

        btn_confirm.setOnClickListener {
            Check.debounce(it, 300)
            // Branches on the button's current text, which initView and refreshSwitchBtn set.
            if (btn_confirm.text == "观看视频解锁") {
                L.getAnalyticComponent().track("clickAd", "Avatar_id", suitBean?.id ?: "")
                adVideoUnLock?.init()
                adVideoUnLock?.doAction(suitBean?.id ?: "", callBack = { isConsume ->
                    if (isConsume) {
                        // On success the button turns into the switch action, so the next click
                        // switches to this suit.
                        refreshSwitchBtn()
                        L.getAnalyticComponent().track("FinishAd", "Avatar_id", suitBean?.id ?: "")
                        ExToast.makeText("解锁装扮成功").show()
                    } else {
                        ExToast.makeText("解锁装扮失败").show()
                    }
                })
                return@setOnClickListener
            }

            if (btn_confirm.text == "更换形象") {
                //没有模型数据不处理
                if (Check.isEmpty(avatarRenderWrapper?.getEngineConfigStr())) {
                    // Ignores the click until the renderer has produced engine config data.
                    return@setOnClickListener
                }
                // Once the suit config sync completes, this saves the suit as the user's config
                // and publishes the engine config on the "key_switch_deco_suit" event.
                SyncResManager.inst().updateSuitConfig(suitBean?.id ?: "", {
                    UserAvatarConfigMananger.inst().updateUserConfig(suitBean!!)
                    L.getEventComponent().getEventSubject("key_switch_deco_suit").onNext(avatarRenderWrapper?.getEngineConfigStr() ?: "")
                })
                return@setOnClickListener
            }

        }

        btn_buy.setOnClickListener {
            Check.debounce(it, 300)
            //检测金额是否足够
            L.getAnalyticComponent().track("moneyUnlock", "Avatar_id", suitBean?.id ?: "")
            val balanc = L.getUserInfoComponent().userStatus
            // Example: a balance of 80 against a price of 100 opens the dialog, whose second
            // button goes to recharge, and no unlock request is sent.
            if (balanc < suitBean!!.price) {
                DialogUtil.showDialog(DefaultAlertDialog(this, "你的元气币不足", "", "取消", "获取元气币", {

                }, {
                    L.getAnalyticComponent().track("enterFund", "from", "avatar")
                    GoldRechargeActivity.go(this)
                }))
                return@setOnClickListener
            }
            // Requests the unlock with count 1. On success the price is deducted locally, for
            // example 150 − 100 leaves 50, and the label is updated without a server refresh.
            GoodsStore.create().unLockSuitAlbum(suitBean?.id ?: "", 1, suitBean?.name ?: "") {
                ll_btns.visibility = View.GONE
                btn_buy.visibility = View.GONE
                L.getUserInfoComponent().userStatus = L.getUserInfoComponent().userStatus - suitBean!!.price
                tv_gold_num.text = L.getUserInfoComponent().userStatus.toString()
                L.getAnalyticComponent().track("moneyUnlockSuccess", "Avatar_id", suitBean?.id ?: "")
                //切换成更换形象
                refreshSwitchBtn()
                if (it != null) {
                    // The lucky-gift dialog appears only when the response map's "lucky" value is
                    // true; a map without the key shows none.
                    if (it["lucky"] == true) {
                        showSuitLuckyGiftDialog()
                    }
                }
            }
        }

        // Same ad flow as the confirm button; success also hides ll_btns, which holds both the buy
        // and video buttons.
        btn_video.setOnClickListener {
            L.getAnalyticComponent().track("clickAd", "Avatar_id", suitBean?.id ?: "")
            adVideoUnLock?.init()
            adVideoUnLock?.doAction(suitBean?.id ?: "", callBack = { isConsume ->
                if (isConsume) {
                    ll_btns.visibility = View.GONE
                    refreshSwitchBtn()
                    L.getAnalyticComponent().track("FinishAd", "Avatar_id", suitBean?.id ?: "")
                    ExToast.makeText("解锁装扮成功").show()
                } else {
                    ExToast.makeText("解锁装扮失败").show()
                }
            })
        }

        // Tapping the balance opens the recharge screen.
        tv_gold_num.setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("enterFund", "from", "avatar")
            GoldRechargeActivity.go(this)
        }

        //显示隐藏预览导航信息UI
        btn_preview.setOnClickListener {
            Check.debounce(it, 300)
            // Toggles between showing the top and bottom bars and showing only the preview icon.
            // Views being hidden fade out and become GONE in the end callback. Views being shown
            // are made VISIBLE first so their fade-in can be seen.
            if (top_bar.visibility == View.VISIBLE) {
                AnimUtil.fadeOut(top_bar) {
                    top_bar.visibility = View.GONE
                }
                AnimUtil.fadeOut(bottom_bar) {
                    bottom_bar.visibility = View.GONE
                }
                ic_preview_icon.visibility = View.VISIBLE
                AnimUtil.fadeIn(ic_preview_icon)
            } else {
                top_bar.visibility = View.VISIBLE
                AnimUtil.fadeIn(top_bar)
                AnimUtil.fadeOut(ic_preview_icon) {
                    ic_preview_icon.visibility = View.GONE
                }
                bottom_bar.visibility = View.VISIBLE
                AnimUtil.fadeIn(bottom_bar)
            }
        }
    }

    // The share link joins SUIT_SHARE_URL, the suit id and the user's uid, and it is sent to the
    // "wechat" platform.
    fun showSuitLuckyGiftDialog() {
        L.getAnalyticComponent().track("bonusPop", "suitId", suitBean!!.id)
        DialogUtil.showDialog(LuckyGiftDialog(this, suitBean!!.name ?: "", suitBean!!.thumbUrl ?: "", {
            L.getAnalyticComponent().track("shareBonus", "suitId", suitBean!!.id)
            L.getShareComponent().shareToPlatform(this, "好东西一起分享，这个${suitBean!!.name ?: ""} 小助手送给你吧", "我在元音购买了这个桌面小助手，也送你一个，超炫酷的哦", "${Constants.SUIT_SHARE_URL}${suitBean!!.id}&uid=${L.getUid()}", "wechat", "")
        }))
    }

    override fun onPause() {
        super.onPause()
        // Pauses rendering while the activity is in the background.
        avatarRenderWrapper?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Passes the texture again so rendering resumes on the same view.
        avatarRenderWrapper?.onResume(texture)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the coin observer so the store stops updating this activity's views, then
        // releases the overlay and the renderer.
        HomeStore.create().virtualCoinSubject.removeObserver(coinObserver)
        avatarLoadingView?.onDestroy()
        avatarRenderWrapper?.onDestroy(texture)
    }

    companion object {
        /**
         * Normal entry: only the suit is passed, so isReceiveGift stays false.
         */
        fun start(context: Context, suitBean: LUserAvatarModel) {
            val intent = Intent(context, DecoSuitPreviewActivity::class.java)
            intent.putExtra("ext_suit_bean", suitBean)
            NavUtil.startActivity(context, intent)
        }

        /**
         * 来自礼物包的拉起
         */
        fun startWithGift(context: Context, suitBean: LUserAvatarModel) {
            val intent = Intent(context, DecoSuitPreviewActivity::class.java)
            intent.putExtra("ext_suit_bean", suitBean)
            // This marker makes startInit treat the suit as unlocked by the gift.
            intent.putExtra("ext_from", "gift")
            NavUtil.startActivity(context, intent)
        }
    }
}
