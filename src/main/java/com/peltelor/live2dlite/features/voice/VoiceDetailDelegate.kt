/*
 * Shows each LSound in an observable list as an item_voice_detail row with a status icon, a title
 * and a highlight. The icon, colour and selection are chosen from the item's isSelected and
 * isPlayEnd flags. These are read again on every bind, so a row changes only when the list rebinds
 * it.
 */
package com.peltelor.live2dlite.features.voice

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.presentation.model.response.LSound

class VoiceDetailDelegate(
    private val context: Context,
    dataList: ObservableList<LSound>
) :
    ListDelegate<LSound>(dataList) {
    /**
     * Every view type gets a VoiceItemVH, and viewType is passed on unchanged to the base holder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LSound> {
        return VoiceItemVH(parent, viewType)
    }

    /**
     * The position is ignored, so every row uses the same layout.
     */
    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_voice_detail
    }

    private inner class VoiceItemVH(parent: ViewGroup, viewType: Int) :
        UnbindableVH<LSound>(parent, viewType) {
        /**
         * The icon has three cases. Not selected shows ic_voice_icon_normal. Selected and still
         * playing shows the started play_voice_anim. Selected with isPlayEnd true shows the static
         * ic_voice_icon_1.
         */
        override fun onBind(item: LSound, position: Int, viewType: Int) {
            if (item.isSelected) {
                if (item.isPlayEnd) {
                    itemView.findViewById<ImageView>(R.id.iv_voice_status).background =
                        ContextCompat.getDrawable(context, R.drawable.ic_voice_icon_1)
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_voice_status).background =
                        ContextCompat.getDrawable(context, R.drawable.play_voice_anim)
                    // The type check guards the cast. If the resource is not an AnimationDrawable,
                    // the background is still set but nothing animates.
                    if (itemView.findViewById<ImageView>(R.id.iv_voice_status).background is AnimationDrawable) {
                        (itemView.findViewById<ImageView>(R.id.iv_voice_status).background as AnimationDrawable).start()
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_voice_status).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_voice_icon_normal)
            }
            // This is set on every bind, both true and false, so a recycled row never keeps the
            // selected state of the item it showed before.
            itemView.findViewById<RelativeLayout>(R.id.rlt_root).isSelected = item.isSelected
            itemView.findViewById<TextView>(R.id.tv_voice_name).text = item.title
            // Selected rows get R.color.blue and others get common_content_color, which resets the
            // colour for recycled rows.
            itemView.findViewById<TextView>(R.id.tv_voice_name)
                .setTextColor(if (item.isSelected) ContextCompat.getColor(
                    context,
                    R.color.blue
                ) else ContextCompat.getColor(context, R.color.common_content_color))
        }

    }

    override fun onDestroy() {

    }
}
