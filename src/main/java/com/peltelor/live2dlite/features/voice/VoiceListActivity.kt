/*
 * Lists voice packs from a VoiceStore in a vertical RecyclerView and holds a switch that stores
 * whether desktop voice is on. startInit styles the status bar, builds the views, subscribes to a
 * sound-switch event and then loads data. It also posts a notification-permission check 2 seconds
 * later. The adapter and an EmptyLoadingView both follow the store's voicePackList and
 * voicePackSubject. loadData fills these, and the empty view can retry it. The shared player
 * manager is paused in onPause and released in onDestroy, where the event observer is also
 * removed.
 */
package com.peltelor.live2dlite.features.voice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.model.stores.VoiceStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LSoundListBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LinearSpacingItemDecoration
import com.peltelor.presentation.view.toast.ExToast

/**
 * Voice list
 *
 */

class VoiceListActivity : BaseActivity() {
    /**
     * Stays null until initView assigns it.
     */
    private var adapter: ObservableAdapter<LSoundListBean>? = null
    /**
     * This is the shared VoicePlayerManager.instance, so the pause and release below act on that
     * same object.
     */
    private val playerManager = VoicePlayerManager.instance
    val voiceStore = VoiceStore.create()
    /**
     * Holds the switch value as it was when the screen opened. The toggle listener compares
     * against it.
     */
    private var initVoiceOpenSetting = false

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_list
    }

    /**
     * initView must run before loadData because initView clears voicePackList. In the reverse
     * order, data loaded quickly would be wiped.
     */
    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))
        initView()
        bindAction()
        loadData()
        // postDelayed on a view runs the check on the main thread 2000 ms after init.
        findViewById<TextView>(R.id.tv_status_bar).postDelayed({
            Check.checkNotifyEnabled(this, getString(R.string.open_notify_voice))
        }, 2000L)
    }

    private fun bindAction() {
        // The key and observer must match the removeObserver call in onDestroy, or the observer
        // keeps a reference to this activity.
        L.getEventComponent().getEventSubject("key_switch_deco_sound").addObserver(soundSwitchObserver)
    }

    private fun initView() {
        findViewById<SwitchCompat>(R.id.bg_voice_switch).isChecked = L.getPreferenceComponent().isVoiceSwitchOnDesktop
        // This is read back after setting the switch, so it equals the stored preference at open
        // time.
        initVoiceOpenSetting = findViewById<SwitchCompat>(R.id.bg_voice_switch).isChecked
        findViewById<SwitchCompat>(R.id.bg_voice_switch).setOnCheckedChangeListener { _, isChecked ->
            L.getPreferenceComponent().isVoiceSwitchOnDesktop = isChecked
            ExToast.makeText("请在首页重新设置壁纸后才能生效哦～").show()
            // Only flag a change when the switch differs from its state when the screen opened
            if (isChecked == initVoiceOpenSetting) {
                L.getPreferenceComponent().isVoiceSwitchOnDesktopUpdate = false
            } else {
                // For example, if the screen opened with the switch on, turning it off sets true.
                // Turning it back on sets false again, so an off-then-on toggle counts as no
                // change.
                L.getPreferenceComponent().isVoiceSwitchOnDesktopUpdate = true
            }
            if (isChecked) {
                // Each toggle sends soundOn or soundOff to analytics, even when it returns to the
                // starting value.
                L.getAnalyticComponent().track("soundOn")
            } else{
                L.getAnalyticComponent().track("soundOff")
            }
        }
        // Starts with an empty list. loadData() fills it, and the empty/loading view follows
        // voicePackSubject meanwhile.
        voiceStore.voicePackList.clear()
        // The delegate gets the store's own list instance. Changes and notifyDataSetChanged calls
        // on voicePackList therefore reach this adapter.
        adapter = ObservableAdapter(VoiceListDelegate(this, voiceStore.voicePackList), this);
        val decoration = LinearSpacingItemDecoration(
            ViewUtils.dp(10f), true,true
        )
        decoration.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        findViewById<EmptyLoadingView>(R.id.empty_loadview).observeLoadingData(voiceStore.voicePackSubject)
        // Retry calls the same loadData, which reports failure with a toast again.
        findViewById<EmptyLoadingView>(R.id.empty_loadview).setOnReloadDataListener {
            loadData()
        }
        adapter?.setOnItemClickListener(object : ObservableAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // A null entry skips navigation instead of crashing.
                val bean = voiceStore.voicePackList[position]
                if (bean != null) {
                    // A null id or desc is passed as an empty string.
                    VoiceDetailActivity.go(this@VoiceListActivity, bean.id?:"", bean.desc?:"")
                }
            }
        })
    }

    private fun loadData() {
        // Only failure is handled here. On success, the list and empty view update through the
        // store's list and subject.
        voiceStore.loadVoicePackList { suc ->
            if (!suc) {
                ExToast.makeText(R.string.load_fail).show();
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This only passes the pause to the player manager. The player is released only in
        // onDestroy.
        playerManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This must be the same lambda instance that was added in bindAction, which is why it is
        // kept as a property.
        L.getEventComponent().getEventSubject("key_switch_deco_sound").removeObserver(soundSwitchObserver)
        playerManager.releaseVoice()
    }

    /**
     * The event payload is ignored. After 300 ms the whole list is refreshed through the root
     * view's handler.
     */
    private val soundSwitchObserver: (Any) -> Unit = { _ ->
        findViewById<RelativeLayout>(R.id.view_root).postDelayed({
            voiceStore.voicePackList.notifyDataSetChanged()
        }, 300)
    }

    companion object {
        /**
         * Builds an explicit intent for this screen and starts it through NavUtil with the
         * caller's context.
         */
        fun go(context: Context) {
            val intent = Intent(context, VoiceListActivity::class.java)
            NavUtil.startActivity(context, intent)
        }
    }
}
