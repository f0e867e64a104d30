/*
 * Runs the home screen built around a Live2D avatar. init() creates the AvatarRenderWrapper on the
 * texture view, starts config loads, and wires click handlers and event-bus observers; the host
 * then forwards onResume, onPause and onDestroy. Avatar touches arrive as Hulua messages in
 * huluaTouchListener, which plays a click sound and shows a speech bubble through showTouchText.
 * Event subjects for deco suit, sound and particle changes re-render the avatar and close the
 * picker activities. Most buttons send logged-out users to the login flow by clicking tv_login,
 * and login, coin, activity and gift data drive badge and entry visibility.
 */
package com.peltelor.live2dlite.features.home

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.mivino.hulua.Message.HuluaMessage
import com.mivino.hulua.Message.HuluaMessageId
import com.mivino.hulua.Message.HuluaMessageListener
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.avatar.hulua.HuluaManager
import com.peltelor.live2dlite.avatar.hulua.Live2dTextureView
import com.peltelor.live2dlite.avatar.paticle.DecoParticlePreviewActivity
import com.peltelor.live2dlite.avatar.paticle.ParticleListActivity
import com.peltelor.live2dlite.features.auth.LoginResultStatus
import com.peltelor.live2dlite.features.debugtools.DebugToolsActivity
import com.peltelor.live2dlite.features.decor.DecoSuitPreviewActivity
import com.peltelor.live2dlite.features.decor.SwitchDecorActivity
import com.peltelor.live2dlite.features.home.photo.PhotoHouseActivity
import com.peltelor.live2dlite.features.home.wallpaper.WallPaperController
import com.peltelor.live2dlite.features.share.ShareForNewDecoActivity
import com.peltelor.live2dlite.features.voice.VoiceListActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.init.LoginDialog
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.live2dlite.scheme.SchemeComponent
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.MusicComponent
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.model.response.LSoundDetailBean
import com.peltelor.presentation.model.response.OfficialActionBean
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LTextView

/**
 * context is cast to Activity in controlSwitchPager, initView, gotoTelecom and onResume, so it
 * must be an Activity. rootView must contain every id looked up here, because most lookups are not
 * null-checked.
 */
class MainScreen(var context: Context, var rootView: ViewGroup) {
  /**
   * Stays null until initView. Every later use is null-safe except the !! call right after it is
   * assigned.
   */
  var avatarRenderWrapper: AvatarRenderWrapper? = null
  private var homeStore: HomeStore = HomeStore.create()
  var configStore: ConfigStore = ConfigStore.create()
  var officialActionBean: OfficialActionBean? = null
  /**
   * Kept in a field so the same instance added in bindAction can be removed in onDestroy.
   */
  private var huluaTouchListener = object : HuluaMessageListener {
    override fun onMessagesBegin() {
    }

    override fun onMessage(msg: HuluaMessage?) {
      // Touches are dropped unless MainActivity is the current activity. Unlike in showTouchText,
      // a null current activity also drops the touch here.
      if (L.getActivityMonitorComponent().currentActivity() == null || !(L.getActivityMonitorComponent().currentActivity() is MainActivity)){
        return
      }
			// Only message 11001 is handled. The first int and the string are popped and discarded
			// only to reach the third field, so the pop order must match the message layout.
			if (msg != null && msg.messageId == HuluaMessageId.MESSAGE_ID_11001) {
				msg.popInt32()
				msg.popString()
				if (msg.popInt32() != HuluaMessageId.MESSAGE_11001_VALUE_1) return

				// Tracked before the busy and throttle checks, so rejected touches are still
				// counted.
				L.getAnalyticComponent().track("singleTouch")
        // 进行中的对话不可打断
        if (rootView.findViewById<LBoldTextView>(R.id.show_text) == null ||
          rootView.findViewById<LBoldTextView>(R.id.show_text).visibility == View.VISIBLE) {
          return
        }
        // At most one touch is accepted per 1000 ms. For example, touches at 0 ms and 800 ms give
        // one response, while a touch at 1000 ms is accepted again.
        if (System.currentTimeMillis() - curSelfTouchTime < 1000) {
          return
        }
        // The timestamp is set before a sound is picked, so a touch with no sound still starts the
        // 1000 ms window.
        curSelfTouchTime = System.currentTimeMillis()
				val sound = avatarRenderWrapper?.pickOneTouchSoundBean()
        sound?.let {
          L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
          showTouchText(it.talk, it.url, 4000)
        }
			}
    }

    override fun onMessagesEnd() {
    }
  }

	/**
	 * Plays the motion, then shows the text only if playSound returns true. The text stays 4000 ms
	 * after the animation ends, then fades out to GONE. While it is visible, the touch
	 * listener rejects new touches. It returns early only when a non-main activity is current; a
	 * null current activity still proceeds.
	 */
	fun showTouchText(text: String, soundPath: String, time: Int) {
    if (L.getActivityMonitorComponent().currentActivity() != null && !(L.getActivityMonitorComponent().currentActivity() is MainActivity)){
      return
    }
		// The motion plays even when the sound fails. A null wrapper counts as failure through the
		// ?: false, so no text is shown.
		avatarRenderWrapper?.playMotion()
		if (avatarRenderWrapper?.playSound(soundPath) ?: false) {
			rootView.findViewById<LBoldTextView>(R.id.show_text).setVisibility(View.VISIBLE)
			rootView.findViewById<LBoldTextView>(R.id.show_text).setText(text)
			AnimUtil.playAnim(rootView.findViewById<LBoldTextView>(R.id.show_text), TouchTextShowEndListener(this))
		}
  }
  /**
   * Epoch milliseconds of the last accepted touch. Starting at 0 lets the first touch pass.
   */
  private var curSelfTouchTime : Long = 0
	/**
	 * Runs only for logged-in users. A SchemeBean in the intent extra takes priority over the
	 * clipboard path.
	 */
	fun controlSwitchPager() {
		if (!L.isLoggedIn()) return
		val intent = (context as Activity).intent
		val schemeBean = intent?.getParcelableExtra<SchemeBean>("ext_schema_bean")
		if (schemeBean != null) {
			SchemeComponent.inst().doSchemeAction(context as Activity, schemeBean)
			(context as Activity).intent?.removeExtra("ext_schema_bean")
			ViewUtils.copyToClipboard("")
		} else { // 从剪贴板触发
			SchemeComponent.inst().doSchemeActionFromClip(context as Activity)
		}
	}
	/**
	 * initView must run before bindAction, because the listeners registered there use
	 * avatarRenderWrapper.
	 */
	fun init() {
		initView()
		bindAction()
  }
  /**
   * The order matters. The loading logo comes first, then the wrapper is built with viewAction and
   * bound to the texture. The sound packet is parsed before any touch can pick a sound.
   */
  private fun initView() {
    showLoadAnim()
		avatarRenderWrapper = AvatarRenderWrapper(context as Activity, viewAction)
		avatarRenderWrapper!!.init(rootView.findViewById<Live2dTextureView>(R.id.texture))
    avatarRenderWrapper?.parseSoundPacket()
    checkLogin()
    compatWallPaperFun()
    // The debug-tools entry is always hidden here, even though bindAction still gives it a click
    // handler.
    rootView.findViewById<LTextView>(R.id.debug_tool).visibility = View.GONE
    loadOfficalAction()
		configStore.loadVoiceTypeList()
		// The gift view check runs only in this callback, because checkNewUserGiftView reads
		// configStore.newUserGiftBean, which this query fills.
		configStore.queryOfficialGift(2) {
			checkNewUserGiftView()
		}
  }

  /**
   * The load is asynchronous. The result is stored in officialActionBean first, because
   * refreshOfficalActionView reads the field, not the callback argument.
   */
  fun loadOfficalAction() {
    configStore.getOfficialAction {
      officialActionBean = it
      refreshOfficalActionView()
    }
  }

  fun refreshOfficalActionView() {
    // The activity is shown only when type == 1, valid == 1 and status == 0. A null bean fails the
    // first test, because null != 1, so both views are hidden.
    if (officialActionBean?.type != 1 ||
      officialActionBean?.valid != 1 ||
      officialActionBean?.status != 0) {
      rootView.findViewById<ImageView>(R.id.iv_prize_active).visibility = View.GONE
      rootView.findViewById<LBoldTextView>(R.id.little_bubble_active).visibility = View.GONE
      return
    } else {
      // In the active case exactly one of the two views is visible. The prize icon shows when
      // isNew == 1, and the bubble shows otherwise.
      rootView.findViewById<ImageView>(R.id.iv_prize_active).visibility = if (officialActionBean?.isNew == 1) View.VISIBLE else View.GONE
      // 官方活动有新手气泡显示的时候，消息气泡必须隐藏
      rootView.findViewById<LBoldTextView>(R.id.little_bubble_active).visibility = if (officialActionBean?.isNew == 1) View.GONE else View.VISIBLE
    }
  }

  /**
   * On API 24 and above, the wallpaper button is hidden when setting a wallpaper is not allowed or
   * not supported. Below API 24 it stays as laid out. The desktop tip in the deco-suit observer
   * depends on this visibility.
   */
  private fun compatWallPaperFun() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (WallpaperManager.getInstance(context).isSetWallpaperAllowed && WallpaperManager.getInstance(context).isWallpaperSupported == true) {
      } else {
        rootView.findViewById<ImageView>(R.id.btn_wallpaper).visibility = View.GONE
      }
    }
  }

  /**
   * Called from initView and again after every third-party login result, so the gold and login
   * views follow the current login state.
   */
  fun checkLogin() {
    if (L.isLoggedIn()) {
      initLoginView()
    } else {
      initUnLoginView()
    }
  }

  /**
   * The three deco and particle subjects and the login-result subject are released by key in
   * onDestroy, so the key strings here and there must match.
   */
  private fun bindAction() {
    L.getEventComponent().getEventSubject("key_switch_deco_suit").addObserver {
      // The desktop tip appears only when the wallpaper button survived compatWallPaperFun.
      if (rootView.findViewById<ImageView>(R.id.btn_wallpaper).visibility == View.VISIBLE) {
        rootView.findViewById<TextView>(R.id.tv_desktop_tip).visibility = View.VISIBLE
      }
      // The payload is cast to String, so any other payload type throws here.
      avatarRenderWrapper?.renderAvatarWithConfigStr(it as String)
			L.getActivityMonitorComponent().closeActivity(SwitchDecorActivity::class.java)
			L.getActivityMonitorComponent().closeActivity(DecoSuitPreviewActivity::class.java)
    }
    L.getEventComponent().getEventSubject("key_switch_deco_sound").addObserver {
      // The user config is updated before parseSoundPacket so that the parse reads the newly
      // chosen sound.
      UserAvatarConfigMananger.inst().updateUserConfig(it as LSoundDetailBean)
      avatarRenderWrapper?.parseSoundPacket()
    }
    L.getEventComponent().getEventSubject("key_switch_particle").addObserver {
      // The config is updated first because the Lottie load below reads the particle id and md5
      // back from userAvatarConfig, not from the event payload.
      UserAvatarConfigMananger.inst().updateUserConfig(it as LParticleBean)
			//渲染粒子配置
			AvatarRenderWrapper.setParticleConfig(it)
			L.getAnalyticComponent().track("useEffect", "id" , it.id)
			val animation = rootView.findViewById<LottieAnimationView>(R.id.touch_anim)
			LottieUtils.loadAnim(animation,
					DownResManager.inst().getParticleAnimationConfig(
							UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id?: "",
							UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5?: ""),
					DownResManager.inst().getParticleAnimationImgs(
							UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id?: "",
							UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5?: ""))// 加载动画资源
			L.getActivityMonitorComponent().closeActivity(ParticleListActivity::class.java)
			L.getActivityMonitorComponent().closeActivity(DecoParticlePreviewActivity::class.java)
    }
    HuluaManager.getInstance().addListener(huluaTouchListener)
    L.getEventComponent().getEventSubject("third_login_result").addObserver {
      // Payloads that are not a LoginResultStatus are ignored. A success with a null loginResult
      // returns before checkLogin. Any other status skips onLoginSuccess but still refreshes the
      // login views.
      if (!(it is LoginResultStatus)) {
        return@addObserver
      }
      if (it is LoginResultStatus.QQLoginSucc) {
        val loginResult = it.loginResult ?: return@addObserver
				L.getLoginComponent().onLoginSuccess(loginResult)
      } else if (it is LoginResultStatus.WxLoginSucc) {
        val loginResult = it.loginResult ?: return@addObserver
				L.getLoginComponent().onLoginSuccess(loginResult)
      }
      checkLogin()
    }
		
		rootView.findViewById<LTextView>(R.id.debug_tool).setOnClickListener {
			Check.debounce(it, 300)
			NavUtil.startActivity(context, DebugToolsActivity::class.java)
		}
		
    rootView.findViewById<ImageView>(R.id.btn_pick_voice).setOnClickListener {
			Check.debounce(it, 300)
      // The new-sound badge is cleared on every tap, including taps that only redirect to login.
      rootView.findViewById<ImageView>(R.id.iv_voice_new).visibility = View.GONE
			L.getAnalyticComponent().track("clickChangeSound")
      if (!L.isLoggedIn()) {
        // A redirected tap runs the tv_login handler, so one tap records clickLogin twice: once
        // from "login" and once from the specific source.
        rootView.findViewById<LTextView>(R.id.tv_login).performClick()
				L.getAnalyticComponent().track("clickLogin", "from", "sound")
      } else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        VoiceListActivity.go(context)
      }
    }

    rootView.findViewById<ImageView>(R.id.btn_pick_particle).setOnClickListener {
			Check.debounce(it, 300)
      if (!L.isLoggedIn()) {
        rootView.findViewById<LTextView>(R.id.tv_login).performClick()
				L.getAnalyticComponent().track("clickLogin", "from", "particle")
      } else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        ParticleListActivity.start(context, avatarRenderWrapper?.getEngineConfigStr()?: "")
      }
    }

    rootView.findViewById<TextView>(R.id.tv_desktop_tip).setOnClickListener {
			Check.debounce(it, 300)
      rootView.findViewById<TextView>(R.id.tv_desktop_tip).visibility = View.GONE
    }

    rootView.findViewById<ImageView>(R.id.btn_wallpaper).setOnClickListener {
			Check.debounce(it, 300)
      rootView.findViewById<TextView>(R.id.tv_desktop_tip).visibility = View.GONE
			L.getAnalyticComponent().track("clickSetDesktop")
      if (!L.isLoggedIn()) {
				L.getAnalyticComponent().track("clickLogin", "from", "desktop")
        rootView.findViewById<LTextView>(R.id.tv_login).performClick()
      } else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        // The controller is created on first use and reused. setupData runs on every tap, so the
        // preview always gets the current engine and sound config strings.
        if (wallpaperController == null) {
          wallpaperController = WallPaperController(context)
        }
        wallpaperController!!.setupData(avatarRenderWrapper?.getEngineConfigStr()?: "",
          avatarRenderWrapper?.getSoundConfigStr()?: "")
        wallpaperController!!.launchWallPaperPreview()
      }
    }

    rootView.findViewById<ImageView>(R.id.btn_telecom).setOnClickListener {
			Check.debounce(it, 300)
			if (!L.isLoggedIn()) {
				L.getAnalyticComponent().track("clickLogin", "from", "telecom")
				rootView.findViewById<LTextView>(R.id.tv_login).performClick()
			} else {
				gotoTelecom()
			}
    }

    rootView.findViewById<ImageView>(R.id.iv_new_gift).setOnClickListener(NewUserGiftClickListener(this))

    rootView.findViewById<ImageView>(R.id.btn_switch_deco).setOnClickListener {
			Check.debounce(it, 300)
      // The new-decoration badge is cleared on every tap, even when the user is redirected to
      // login.
      rootView.findViewById<ImageView>(R.id.iv_decorate_new).visibility = View.GONE
			L.getAnalyticComponent().track("clickChangeAvatar")
      if (!L.isLoggedIn()) {
				L.getAnalyticComponent().track("clickLogin", "from", "avatar")
        rootView.findViewById<LTextView>(R.id.tv_login).performClick()
      } else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        SwitchDecorActivity.start(context)
      }
    }
		
		rootView.findViewById<ImageView>(R.id.free_unlock).setOnClickListener {
			Check.debounce(it, 300)
			L.getAnalyticComponent().track("clickFreeUnlock")
			if (!L.isLoggedIn()) {
				L.getAnalyticComponent().track("clickLogin", "from", "money")
				rootView.findViewById<LTextView>(R.id.tv_login).performClick()
			} else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
				ShareForNewDecoActivity.start(context)
			}
		}

    rootView.findViewById<ImageView>(R.id.btn_photo_house).setOnClickListener {
			Check.debounce(it, 300)
      if(!L.isLoggedIn()){
				L.getAnalyticComponent().track("clickLogin", "from", "camera")
        rootView.findViewById<LTextView>(R.id.tv_login).performClick()
      } else {
				L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
        PhotoHouseActivity.start(context, avatarRenderWrapper?.getEngineConfigStr()?: "")
      }
    }

    rootView.findViewById<ImageView>(R.id.btn_setting).setOnClickListener(SettingClickListener(this))

    rootView.findViewById<ImageView>(R.id.btn_message).setOnClickListener(MessageClickListener(this))
		
    rootView.findViewById<LTextView>(R.id.tv_login).setOnClickListener {
			Check.debounce(it, 300)
			L.getAnalyticComponent().track("clickLogin", "from", "login")
			// A logged-in user's tap is still tracked, but no sound is preloaded and no dialog opens.
			if (L.isLoggedIn()) return@setOnClickListener
			L.getMusicComponent().playSound(MusicComponent.musicDir + "/normal_btn_click.mp3")
      if (!L.isLoggedIn()) {
        DialogUtil.showDialog(LoginDialog(context))
      }
    }

    rootView.findViewById<RelativeLayout>(R.id.guide_view).setOnClickListener(GuideClickListener(this))
		
		rootView.findViewById<LTextView>(R.id.tv_gold_num).setOnClickListener(GoldNumClickListener)
    rootView.findViewById<ImageView>(R.id.btn_active).setOnClickListener(SigninClickListener(this))
    // coinObserver and loginObserver must be the same instances that onDestroy removes, so both
    // are held in fields.
    homeStore.virtualCoinSubject.addObserver(coinObserver)
    L.getLoginComponent().addLoginObserver(loginObserver)
  }

  /**
   * The logo is brought in front of the avatar while loading, and background music starts together
   * with it.
   */
  private fun showLoadAnim(){
    Log.i("activityMonitor", "showLoadAnim")
    rootView.findViewById<LottieAnimationView>(R.id.logo_repeat).setVisibility(View.VISIBLE)
    rootView.findViewById<LottieAnimationView>(R.id.logo_repeat).bringToFront()
    rootView.findViewById<LottieAnimationView>(R.id.logo_repeat).playAnimation()
		L.getMusicComponent().play()
  }

  /**
   * Does nothing if the logo is already hidden. Otherwise the logo stays 3500 ms after loading
   * completes before it slides away and the home guide is shown.
   */
  fun endLoadAnim() {
    Log.i("activityMonitor", "endLoadAnim")
    if (rootView.findViewById<LottieAnimationView>(R.id.logo_repeat).visibility == View.GONE) return
    rootView.postDelayed(LogoSlideOutRunnable(this), 3500)
  }

  /**
   * The first call made while the preference flag is false sets the flag and shows the guide, so
   * later calls do nothing. The guide always opens on step 1, with step 2 hidden.
   */
  fun showHomeGuide() {
    if (!L.getPreferenceComponent().isShowHomeGuide()) {
      L.getPreferenceComponent().setShowHomeGuide(true)
      rootView.findViewById<RelativeLayout>(R.id.guide_view)?.visibility = View.VISIBLE
      rootView.findViewById<ImageView>(R.id.guide_view_1).visibility = View.VISIBLE
      rootView.findViewById<ImageView>(R.id.guide_view_2).visibility = View.GONE
      rootView.findViewById<RelativeLayout>(R.id.guide_view)?.bringToFront()
      AnimUtil.playShowAnim(rootView.findViewById<RelativeLayout>(R.id.guide_view))
    }
  }

  /**
   * This is set when the object is constructed, before init() runs, so initView can pass it to the
   * wrapper.
   */
  var viewAction: AvatarViewAction = MainScreenViewActionImpl(this)

  private fun initLoginView() {
    rootView.findViewById<LTextView>(R.id.tv_gold_num).visibility = View.VISIBLE
    rootView.findViewById<LTextView>(R.id.tv_login).visibility = View.GONE

		// The gold count is shown first and then made INVISIBLE later, once app config arrives
		// with view_pay_entry == 0. A null config leaves it visible.
		ConfigStore.create().getAppConfig {
			if (it != null && it.view_pay_entry == 0) {
        rootView.findViewById<LTextView>(R.id.tv_gold_num).visibility = View.INVISIBLE
      }
		}
  }

  private fun initUnLoginView() {
    rootView.findViewById<LTextView>(R.id.tv_login).visibility = View.VISIBLE
    // INVISIBLE, not GONE, keeps the gold view's layout space while it is hidden.
    rootView.findViewById<LTextView>(R.id.tv_gold_num).visibility = View.INVISIBLE
  }

  private fun gotoTelecom() {
    TelecomUtils.startTelecom(context as Activity)
  }

  /**
   * Created on the first logged-in wallpaper tap and kept for later taps.
   */
  private var wallpaperController: WallPaperController? = null

  /**
   * Added to the login component in bindAction and removed in onDestroy with the same reference.
   */
  private var loginObserver: (isUpdate: Boolean) -> Unit = LoginStateObserver(this)

  fun onPause() {
    avatarRenderWrapper?.onPause()
  }

	/**
	 * The entry is changed only when the user is logged in and view_reward_entry == 1. In that
	 * case it shows when valid == 0. When valid == 1, it is hidden if status == 1 and shown
	 * otherwise. A null bean or any other valid value leaves the visibility unchanged.
	 */
	fun checkNewUserGiftView() {
		configStore.getAppConfig {
			if (L.isLoggedIn() && it != null && it.view_reward_entry == 1) { // 新手大礼包入口是否展示，1：展示，0：不展示
				val giftBean = configStore.newUserGiftBean
				if (giftBean != null && giftBean.valid == 0) {
					rootView.findViewById<ImageView>(R.id.iv_new_gift).visibility = View.VISIBLE
				} else if (giftBean != null && giftBean.valid == 1) {
					if (giftBean.status == 1) {
						rootView.findViewById<ImageView>(R.id.iv_new_gift).visibility = View.GONE
					} else {
						rootView.findViewById<ImageView>(R.id.iv_new_gift).visibility = View.VISIBLE
					}
				}
			}
		}
	}
  /**
   * Runs every time the screen returns. It refreshes the gift entry, the unread bubble, the avatar
   * renderer and the gold text.
   */
  fun onResume() {
			checkNewUserGiftView()
      configStore.getUnreadNotice {
        // The bubble shows only when systemTotal is above 0. A null notice counts as 0 and hides
        // it.
        rootView.findViewById<LBoldTextView>(R.id.little_bubble).visibility = if ((it?.systemTotal?:0) > 0) {
          View.VISIBLE
        } else {
          View.GONE
        }
      }
      // The same texture view used in init is passed back so the renderer can resume on it.
      avatarRenderWrapper?.onResume(rootView.findViewById<Live2dTextureView>(R.id.texture))
      StatusBarUtils.setTransparent(context as Activity)

			rootView.findViewById<LTextView>(R.id.tv_gold_num).text = L.getUserInfoComponent().userStatus.toString()
			configStore.getAppConfig(PayEntryConfigCallback)
      if (L.isLoggedIn()) {
        // The new-item badges are only ever set VISIBLE here. They are cleared by the voice and
        // deco button taps in bindAction.
        configStore.getDecoNewsNOtice {
          if ((it?.newCommonSoundPacketCount?:0) > 0) {
            rootView.findViewById<ImageView>(R.id.iv_voice_new).visibility = View.VISIBLE
          }
          if ((it?.newModelCount?:0) > 0) {
            rootView.findViewById<ImageView>(R.id.iv_decorate_new).visibility = View.VISIBLE
          }
        }
      }
    // 24小时轮询桌面是否触碰，上报日志
      if (System.currentTimeMillis() - L.getPreferenceComponent().getTouchDesktopAnalyticTime() > 24*60*60*1000) {
        val desktopIsTouched = FileHelper.exists(FileHelper.getDesktopFile()?.absolutePath?:"")
        if (desktopIsTouched) {
          // The marker file is deleted after tracking, so each touch marker is reported only once.
          L.getAnalyticComponent().track("touchDesktop")
          FileHelper.deleteFile(FileHelper.getDesktopFile()?.absolutePath?:"")
        }
        // The timestamp is stored whether or not the file existed, which starts a new 24-hour
        // window either way.
        L.getPreferenceComponent().setTouchDesktopAnalyticTime(System.currentTimeMillis())
      }
    }
    /**
     * The gold argument is ignored, and the text is re-read from userStatus instead.
     */
    private val coinObserver: (gold: Int) -> Unit = { gold ->
      rootView.findViewById<LTextView>(R.id.tv_gold_num).text = L.getUserInfoComponent().userStatus.toString()
    }

    /**
     * Undoes the registrations made in bindAction: the four event subjects by key, the Hulua
     * listener, and the coin and login observers. The texture view is passed to the wrapper's
     * teardown.
     */
    fun onDestroy() {
      L.getEventComponent().getEventSubject("key_switch_deco_sound").onDestroy()
      L.getEventComponent().getEventSubject("third_login_result").onDestroy()
			L.getEventComponent().getEventSubject("key_switch_deco_suit").onDestroy()
			L.getEventComponent().getEventSubject("key_switch_particle").onDestroy()
      HuluaManager.getInstance().removeListener(huluaTouchListener)
      avatarRenderWrapper?.onDestroy(rootView.findViewById(R.id.texture))
			HomeStore.create().virtualCoinSubject.removeObserver(coinObserver)
			L.getLoginComponent().removeLoginObserver(loginObserver)
    }

  companion object {
  }

}
