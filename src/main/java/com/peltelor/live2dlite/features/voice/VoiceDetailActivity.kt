/*
 * Shows the sound clips of one voice packet in a list next to a live avatar, and lets the user
 * play clips and apply the packet as their avatar's voice. go() passes the packet id and display
 * name in the intent. startInit then builds the views and the avatar renderer, binds the listeners
 * and asks VoiceStore to fill voiceItemList, which is the list the adapter was built on. Tapping a
 * row marks it selected and plays its audio from the packet's download directory. The player's
 * completion observer marks the clip finished, and lifecycle callbacks pause or release the player
 * and the renderer.
 */
package com.peltelor.live2dlite.features.voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.mivino.hulua.Hulua
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.SyncResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.avatar.hulua.Live2dTextureView
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.model.stores.VoiceStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.feature.avtools.XAudioPlayer
import com.peltelor.presentation.model.response.LSound
import com.peltelor.presentation.model.response.LSoundDetailBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LinearSpacingItemDecoration
import com.peltelor.presentation.view.toast.ExToast

class VoiceDetailActivity : BaseActivity() {
    /**
     * The adapter is built on this store's voiceItemList, so the click and completion handlers
     * write changed items back with set() on that same list rather than touching the adapter.
     */
    private val voiceStore = VoiceStore.create()
    private var adapter: ObservableAdapter<LSound>? = null
    private var currBean: LSound? = null
    /**
     * Null until the loadData callback runs; getSoundUrl and the change-voice button both read it,
     * and the callback assigns it on success and on failure.
     */
    var mSoundBean: LSoundDetailBean? = null
    private var packetId: String = ""
    private var audioPlayer = XAudioPlayer()
    /**
     * -1 means no row has been tapped yet; endPlayAnim checks this bound before writing back.
     */
    private var currPosition = -1
    /**
     * Kept as a field so the same lambda instance can be removed from completionSubject in
     * onDestroy; the Int argument is ignored.
     */
    private val playComplete = { _: Int ->
        endPlayAnim()
    }

    companion object {
        private const val PACKET_ID = "packetId"
        private const val VOICE_NAME = "voiceName"
        fun go(
            context: Context,
            packetId: String,
            voiceName: String,
        ) {
            L.getAnalyticComponent().track("enterSoundDetail")
            val intent = Intent(context, VoiceDetailActivity::class.java)
            intent.putExtra(PACKET_ID, packetId)
            intent.putExtra(VOICE_NAME, voiceName)
            NavUtil.startActivity(context, intent)
        }
    }

    /**
     * initView must run before loadData because it reads packetId from the intent, and the adapter
     * must exist before the store fills the list.
     */
    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))
        initView()
        bindAction()
        loadData()
    }

    private fun bindAction() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            Check.debounce(it, 300)
            finish()
        }

        findViewById<LBoldTextView>(R.id.tv_change_voice).setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("useSound", "soundId", mSoundBean?.id)
            // When the packet detail has not loaded, the click only sends the analytics event and
            // changes nothing.
            mSoundBean?.run {
                val soundId = this.id
                // A missing id is sent as an empty string. On completion the detail bean is
                // published on the switch-sound event, a toast is shown, and the screen closes 300
                // ms later through the clicked view.
                SyncResManager.inst().updateSoundConfig(soundId ?: "") {
                    L.getEventComponent().getEventSubject("key_switch_deco_sound").onNext(this)
                    ExToast.makeText("声音设置成功～").show()
                    it.postDelayed({
                        finish()
                    }, 300)
                }
            }
        }
        // Registered once here and removed in onDestroy, so the observer lives as long as the
        // activity.
        audioPlayer.completionSubject.addObserver(playComplete)
    }

    private fun initView() {
        packetId = intent.getStringExtra(PACKET_ID)
        findViewById<TextView>(R.id.tv_username).text = intent.getStringExtra(VOICE_NAME)
        findViewById<TextView>(R.id.tv_dress_name).text =
            UserAvatarConfigMananger.inst().userAvatarConfig?.model?.name.orEmpty()
        // Empties the store list before the adapter wraps it, so rows appear only once loadData
        // fills it.
        voiceStore.voiceItemList.clear()
        adapter =
            ObservableAdapter(VoiceDetailDelegate(this, voiceStore.voiceItemList), this)
        val linearSpacingItemDecoration =
            LinearSpacingItemDecoration(ViewUtils.dp(10f), true, true)
        linearSpacingItemDecoration.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            linearSpacingItemDecoration
        )
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        adapter?.onItemClickListener = object : ObservableAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?, holder: RecyclerView.ViewHolder?, position: Int,
            ) {
                // Example: if row 2 is selected and row 5 is tapped, the loop clears row 2's
                // selected and play-end flags, then row 5 is marked selected and its url is
                // played.
                currPosition = position
                // Clear the previous selection before selecting the tapped item
                voiceStore.voiceItemList.forEachIndexed { index, bean ->
                    if (bean.isSelected) {
                        bean.isSelected = false
                        bean.isPlayEnd = false
                        voiceStore.voiceItemList.set(index, bean)
                    }
                }
                currBean = voiceStore.voiceItemList[position]
                currBean?.isSelected = true
                currBean?.isPlayEnd = false
                voiceStore.voiceItemList.set(position, currBean)
                findViewById<TextView>(R.id.tv_desc).text = currBean?.talk
                // getSoundUrl reads currBean, so this call must come after currBean is assigned
                // above.
                audioPlayer.play(getSoundUrl(), false)
                L.getAnalyticComponent().track("viewSound")
            }
        }

        findViewById<EmptyLoadingView>(R.id.empty_loadview).setOnReloadDataListener {
            loadData()
        }
        adapter!!.addFooter(0, VoiceFootDelegate())
        // The wrapper pulls model data and lifecycle hooks from viewAction, which is defined at
        // the bottom of the class.
        avatarRenderWrapper = AvatarRenderWrapper(this, viewAction, false)
        avatarRenderWrapper!!.init(findViewById(R.id.texture))
        // When the user's current sound packet is already this one, the apply button is greyed out
        // and made unclickable.
        if (UserAvatarConfigMananger.inst().userAvatarConfig?.soundPacket?.id == packetId) {
            findViewById<LBoldTextView>(R.id.tv_change_voice).background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_grey_big)
            findViewById<LBoldTextView>(R.id.tv_change_voice).isEnabled = false
            findViewById<LBoldTextView>(R.id.tv_change_voice).isClickable = false
        }
    }

    /**
     * Joins the packet's complete-download directory, keyed by packet id and md5, with the
     * selected clip's url. It returns an empty string while the packet detail has not loaded.
     */
    private fun getSoundUrl(): String {
        return if (mSoundBean != null) {
            DownResManager.inst().getSoundCompleteDir(
                mSoundBean?.id.orEmpty(),
                mSoundBean?.md5.orEmpty()
            ) + currBean?.url
        } else {
            ""
        }
    }

    private fun loadData() {
        findViewById<EmptyLoadingView>(R.id.empty_loadview).refreshView(EmptyLoadingView.LOADING_STATE)
        // Shows the loading state first, then in the callback either reveals the apply button and
        // hides the loader, or shows an error state whose reload listener calls this method again.
        voiceStore.loadVoiceItemList(packetId) { success, bean ->
            mSoundBean = bean
            if (success) {
                findViewById<LBoldTextView>(R.id.tv_change_voice).visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.empty_loadview).refreshView(EmptyLoadingView.ALL_GONE)
            } else {
                ExToast.makeText(getString(R.string.load_fail)).show()
                findViewById<EmptyLoadingView>(R.id.empty_loadview).refreshView(EmptyLoadingView.ERROR_STATE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        avatarRenderWrapper?.onResume(findViewById<Live2dTextureView>(R.id.texture))
    }

    override fun onPause() {
        super.onPause()
        // Marks the current clip as finished before pausing, so the row does not stay in the
        // playing state while the screen is hidden.
        endPlayAnim()
        audioPlayer.pause()
        avatarRenderWrapper?.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed before release so no completion callback reaches a destroyed
        // activity.
        audioPlayer.completionSubject.removeObserver(playComplete)
        audioPlayer.release()
        avatarRenderWrapper?.onDestroy(findViewById<Live2dTextureView>(R.id.texture))
    }

    private fun endPlayAnim() {
        currBean?.isPlayEnd = true
        // Skips the write-back when nothing was tapped (-1) or when the list has become shorter
        // than the saved position.
        if (currPosition >= 0 && voiceStore.voiceItemList.size > currPosition) {
            voiceStore.voiceItemList[currPosition] = currBean
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_voice_detail


    private var avatarRenderWrapper: AvatarRenderWrapper? = null
    private val viewAction: AvatarViewAction = object : AvatarViewAction {
        // Builds the render bean from the user's configured avatar model, using empty strings for
        // any missing id, md5 or url.
        override fun fetchData(getRenderBean: (AvatarViewAction.RenderBean) -> Unit) {
            val model = UserAvatarConfigMananger.inst().userAvatarConfig?.model
            val renderInfo =
                AvatarViewAction.RenderBean.create(
                    model?.id.orEmpty(),
                    model?.md5.orEmpty(),
                    model?.url.orEmpty()
                )
            getRenderBean(renderInfo)
        }

        // Returns true only while the activity monitor reports an instance of this class as the
        // current activity.
        override fun checkEnviroment(): Boolean {
            val focusPage: Activity? = L.getActivityMonitorComponent().currentActivity()
            return focusPage is VoiceDetailActivity
        }

        // After the model is created, sets its mode with id and 1, then loads the touch Lottie
        // animation from the user's particle resources, keyed by particle id and md5.
        override fun finishCreateModel(id: Int, engineConfigStr: String, suitId: String) {
            Hulua.getInstance()
                .getLive2DManager().setMode(id, 1)

            val touchAnim = findViewById<LottieAnimationView>(R.id.touch_anim)
            val particle = UserAvatarConfigMananger.inst().userAvatarConfig?.particle
            LottieUtils.loadAnim(
                touchAnim,
                DownResManager.inst()
                    .getParticleAnimationConfig(
                        particle?.id.orEmpty(),
                        particle?.md5.orEmpty()
                    ),
                DownResManager.inst()
                    .getParticleAnimationImgs(particle?.id.orEmpty(), particle?.md5.orEmpty())
            )
        }

        override fun getOwnerActivity(): Activity? {
            return this@VoiceDetailActivity
        }
    }
}
