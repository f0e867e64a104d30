/*
 * Binds each voice sample row: name, icon, type tag, optional text, remaining time, play control
 * and an in-use label. All rows share the VoicePlayerManager singleton. A click changes the bean's
 * playStatus and hands the bean to playVoice. The manager then pushes state changes back through
 * audioSubject, and each row listens with an observer added in onBind and removed in onUnbind.
 * setAudioView is the one place that turns a bean's playStatus and durations into the button
 * state, time text and wave animation.
 */
package com.peltelor.live2dlite.features.voice

import android.content.Context
import android.text.TextUtils
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LSoundListBean
import com.peltelor.presentation.model.response.LVoiceType
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DateUtil
import com.peltelor.presentation.utils.FrescoLoader
import com.facebook.drawee.view.SimpleDraweeView

class VoiceListDelegate(private val context: Context, dataList: ObservableList<LSoundListBean>) : ListDelegate<LSoundListBean>(dataList) {

    /**
     * Shared singleton, so every row drives and observes the same player state.
     */
    private var playerManager = VoicePlayerManager.instance
    private var configStore = ConfigStore.create()


    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_voice
    }


    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LSoundListBean> {
        return VoicePackItemVH(parent, viewType)
    }

    /**
     * Each row removes its own observer when it is rebound or destroyed.
     */
    override fun onDestroy() {
    }


    inner class VoicePackItemVH(parent: ViewGroup, viewType: Int) :
        UnbindableVH<LSoundListBean>(parent, viewType) {

        /**
         * Held so onUnbind can remove exactly the lambda that the latest bind registered.
         */
        var audioObserver: ((LSoundListBean) -> Unit)? = null

        override fun onBind(item: LSoundListBean, position: Int, viewType: Int) {
            itemView.findViewById<TextView>(R.id.tv_voice_name).text = item.desc
            FrescoLoader.create().setUrl(item.iconUrl)
                .setDraweeView(itemView.findViewById<SimpleDraweeView>(R.id.head_photo)).load()
            setVoiceType(item.type)
            // The text box and its mark are hidden together when the bean's text is null or empty.
            itemView.findViewById<FrameLayout>(R.id.flt_voice_text).visibility =
                if (TextUtils.isEmpty(item.text)) GONE else VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_txt_mark).visibility =
                if (TextUtils.isEmpty(item.text)) GONE else VISIBLE
            itemView.findViewById<TextView>(R.id.tv_voice_text).text = item.text

            // Each bind registers an observer filtered by item id, so a dispatch for one bean
            // refreshes only the row bound to it. onUnbind removed the row's previous one.
            audioObserver = { if (it.id == item.id) setAudioView(item) }
            // Only the id is compared, and the lambda redraws from the row's own bound item, not
            // from the instance that was dispatched.
            playerManager.audioSubject.addObserver(audioObserver!!)

            // Draws the current state at once, since a bean may already be playing or paused when
            // its row is bound.
            setAudioView(item)

            itemView.findViewById<ImageView>(R.id.iv_play_control).setOnClickListener {
                Check.debounce(it, 300)
                // playStatus is set before playVoice because the manager branches on it. Any
                // status other than 1 (stopped or paused) becomes 1 to start or resume, and 1
                // becomes 2 to pause. The button is updated right away instead of waiting for a
                // dispatch.
                if (item.playStatus != 1) {
                    //试听声音统计
                    L.getAnalyticComponent().track("viewSampleSound")
                    itemView.findViewById<ImageView>(R.id.iv_play_control).isActivated = true
                    item.playStatus = 1
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_play_control).isActivated = false
                    item.playStatus = 2
                }
                // The manager casts this context to LifecycleOwner when it starts a new bean.
                playerManager.playVoice(context, item)
            }

            // A null config or sound packet gives null here, which matches only a null item id.
            itemView.findViewById<TextView>(R.id.tv_curr_used).visibility =
                if (UserAvatarConfigMananger.inst().userAvatarConfig?.soundPacket?.id == item.id) VISIBLE else GONE
        }

        override fun onUnbind() {
            audioObserver?.let {
                playerManager.audioSubject.removeObserver(it)
            }
        }

        override fun onDestroy() {
            unbind()
        }

        /**
         * Gathers every configured type with this id but styles the tag from the first match only,
         * since the loop breaks after one pass. Sex 1 gets the boy background and colour, and any
         * other value gets the girl ones.
         */
        private fun setVoiceType(typeId: Long) {
            val list:ArrayList<LVoiceType> = ArrayList()
            configStore.voiceTypeList.forEach {
                if (it.id==typeId) list.add(it)
            }


            for (voiceType in list) {
                itemView.findViewById<TextView>(R.id.tv_type_name).background = if (voiceType.sex == 1) ContextCompat.getDrawable(context, R.drawable.bg_voice_name_boy_shape) else ContextCompat.getDrawable(context, R.drawable.bg_voice_name_girl_shape)
                itemView.findViewById<TextView>(R.id.tv_type_name).setTextColor(if (voiceType.sex == 1) ContextCompat.getColor(context, R.color.voice_type_boy) else ContextCompat.getColor(context, R.color.voice_type_girl))
                itemView.findViewById<TextView>(R.id.tv_type_name).text = voiceType.name
                break
            }


        }

        // 播放状态：0 停止，1 播放中，2 暂停
        fun setAudioView(bean: LSoundListBean) {
            // Activated only while playing (1); paused and stopped look the same.
            itemView.findViewById<ImageView>(R.id.iv_play_control).isActivated = bean.playStatus == 1
            val descSoundCurrDuration = bean.descSoundCurrDuration
            val descSoundDuration = bean.descSoundDuration

            // Stopped shows the full length, while playing or paused shows what is left, each
            // divided by 1000. For example, 15500 total with 4000 elapsed passes 11500 / 1000 =
            // 11.
            if (bean.playStatus == 0) {
                itemView.findViewById<TextView>(R.id.tv_voice_total_time).text = DateUtil.formatDuration(descSoundDuration / 1000)
            } else {
                itemView.findViewById<TextView>(R.id.tv_voice_total_time).text = DateUtil.formatDuration((descSoundDuration - descSoundCurrDuration) / 1000)
            }

            if (bean.playStatus == 1 ) {
                // Started only if it is not already running, so repeated dispatches don't restart
                // it.
                if (!itemView.findViewById<LottieAnimationView>(R.id.play_wave).isAnimating)
                    itemView.findViewById<LottieAnimationView>(R.id.play_wave).playAnimation()
            } else {
                itemView.findViewById<LottieAnimationView>(R.id.play_wave).cancelAnimation()
            }
        }
    }
}
