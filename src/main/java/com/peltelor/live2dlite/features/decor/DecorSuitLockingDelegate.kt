/*
 * Binds locked suit albums from an observable list into grid cells and uses one layout for every
 * position. Each SuitAlbumVH shows a placeholder, the album thumbnail and the album name, and it
 * sends an unlock request through GoodsStore when its unlock button is clicked.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.FrescoLoader
import com.facebook.drawee.view.SimpleDraweeView

class DecorSuitLockingDelegate(private val context: Context, dataList : ObservableList<LUserAvatarModel>)  : ListDelegate<LUserAvatarModel>(dataList){
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LUserAvatarModel> {
        return SuitAlbumVH(parent, viewType)
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_deco_suit_unlock_album
    }

    override fun onDestroy() {
    }

    inner class SuitAlbumVH(parent: ViewGroup, viewType: Int) : UnbindableVH<LUserAvatarModel>(parent, viewType) {
        internal var img : SimpleDraweeView = itemView.findViewById(R.id.lock_suit_album_img)
        internal var title : TextView = itemView.findViewById(R.id.lock_suit_title)
        internal var unLocking : TextView = itemView.findViewById(R.id.unlock)

        override fun onDestroy() {
            super.onDestroy()
        }
        override fun onBind(item: LUserAvatarModel, pos: Int, viewType: Int) {
            // The placeholder is set before loading, so the cell shows an image while the
            // thumbnail is still loading.
            img.hierarchy.setPlaceholderImage(R.drawable.placeholder_suit_album_girl)
            FrescoLoader.create().setUrl(item.thumbUrl).setDraweeView(img).load()
            title.text = item.name
            // The listener is set again on every bind, so a recycled cell acts on the item it
            // currently shows.
            unLocking.setOnClickListener {
                Check.debounce(it, 600)
                // A null id or name is sent as an empty string; the lambda passed last calls the
                // one-argument unLockSuitAlbum with the same id.
                GoodsStore.create().unLockSuitAlbum(item.id ?: "", 2, item.name?:"",{
                    GoodsStore.create().unLockSuitAlbum(item.id ?: "")

                })

            }
        }
    }
}
