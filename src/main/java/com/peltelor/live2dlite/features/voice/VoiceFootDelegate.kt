/*
 * Provides a footer row with no data. It inflates item_voice_footer and its holder binds nothing,
 * so the row looks the same every time it appears.
 */
package com.peltelor.live2dlite.features.voice

import android.view.ViewGroup

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ItemDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH

class VoiceFootDelegate : ItemDelegate<Any>(null) {
    override fun onCreateVH(group: ViewGroup?, viewType: Int): UnbindableVH<Any> {
        return object : UnbindableVH<Any>(group, viewType) {
            /**
             * The item may be null and is never read.
             */
            override fun onBind(item: Any?, position: Int, viewType: Int) {

            }

        }
    }

    override fun getLayoutRes(): Int {
        return  R.layout.item_voice_footer;
    }

    override fun onDestroy() {

    }

}
