/*
 * Binds particle effects into a two-column list. Each holder shows a thumbnail and a name, then
 * one of three states: current, unlocked ("使用") or locked ("查看"). The state comes from the user's
 * avatar config and from GoodsStore lock info. Tapping the item, or the "查看" button, downloads the
 * particle package behind a loading dialog that cannot be cancelled, then hands the item to
 * callBack. The "使用" button downloads the package, syncs the particle config, updates the user
 * config and posts a "key_switch_particle" event.
 */
package com.peltelor.live2dlite.avatar.paticle

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.SyncResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FrescoLoader
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.facebook.drawee.view.SimpleDraweeView

/**
 * callBack runs only after a successful download, and right after the loading dialog is dismissed.
 */
class ParticleDelegate(private val context: Context, dataList: ObservableList<LParticleBean>, var callBack: (LParticleBean) -> Unit)
    : ListDelegate<LParticleBean>(dataList) {


    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LParticleBean> {
        return ParticleVH(parent, viewType)
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_particle
    }

    override fun onDestroy() {
    }

    inner class ParticleVH(parent: ViewGroup, viewType: Int) : UnbindableVH<LParticleBean>(parent, viewType) {
        internal var img: SimpleDraweeView
        internal var title: TextView
        internal var tvCurParticle: LTextView
        internal var tvPickParticle: TextView
        internal var ivUnlock: ImageView

        override fun onDestroy() {
            super.onDestroy()
        }

        override fun onBind(item: LParticleBean, position: Int, viewType: Int) {
            adjustMargin(position)
            img.hierarchy.setPlaceholderImage(R.drawable.placeholder_suit_album_girl)
            FrescoLoader.create().setUrl(item.thumbUrl).setDraweeView(img).load()
            title.text = item.name
            // Holders are recycled, so every bind resets all three state views before choosing
            // one. Otherwise the previous item's state would stay visible.
            tvCurParticle.visibility = View.GONE
            tvPickParticle.visibility = View.GONE
            ivUnlock.visibility = View.VISIBLE
            // The current particle is checked before the lock state. ivUnlock stays visible for
            // current and unlocked items and is hidden only for locked ones.
            if (UserAvatarConfigMananger.inst().curAvatarParticleId == item.id) {
                //当前使用中
                tvCurParticle.visibility = View.VISIBLE
            } else {
                //未使用
                val lock = GoodsStore.create().particleLockInfo[item.id]
                // A missing lock entry counts as locked. Only isUnlocked == 1 unlocks.
                if (lock != null && lock.isUnlocked == 1) {
                    //已经解锁
                    tvPickParticle.visibility = View.VISIBLE
                    tvPickParticle.text = "使用"
                } else {
                    //未解锁
                    tvPickParticle.visibility = View.VISIBLE
                    ivUnlock.visibility = View.GONE
                    tvPickParticle.text = "查看"
                }
            }
            // A tap on the item ignores the lock state. It always downloads the package and then
            // calls callBack.
            itemView.setOnClickListener { v: View? ->
                Check.debounce(v, 300)
                downLoadParticle(item) {
                    DialogUtil.dismissDialog(it)
                    callBack(item)
                }

            }
            tvPickParticle.setOnClickListener { v: View? ->
                Check.debounce(v, 300)
                // The label set in onBind also decides this branch, so changing the "使用" text
                // means changing this check too.
                if (tvPickParticle.text == "使用") {
                    //修改当前粒子
                    downLoadParticle(item) {
                        // The loading dialog stays up until the config sync calls back. A null id
                        // is sent as an empty string.
                        SyncResManager.inst().updateParticleConfig(item.id ?: "") {
                            UserAvatarConfigMananger.inst().updateUserConfig(item)
                            L.getEventComponent().getEventSubject("key_switch_particle").onNext(item)
                            DialogUtil.dismissDialog(it)
                        }
                    }
                } else {//查看
                    downLoadParticle(item) {
                        DialogUtil.dismissDialog(it)
                        callBack(item)
                    }
                }
            }
        }

        /**
         * Shows a dialog that cannot be cancelled before starting the download. On failure it
         * shows a toast and dismisses the dialog itself. On success the dialog stays open and
         * passes to onLoaded, which must dismiss it.
         */
        fun downLoadParticle(bean: LParticleBean, onLoaded: (LoadingDialog) -> Unit) {

            val ctx = itemView.context
            val loadingDialog: LoadingDialog = LoadingDialog(ctx, "下载粒子资源中...")
            loadingDialog.setCancelable(false)
            loadingDialog.setCanceledOnTouchOutside(false)
            DialogUtil.showDialog(loadingDialog)
            // A null id, url or md5 is passed on as an empty string.
            DownResManager.inst().downParticlePacket(bean.id ?: "", bean.url ?: "", bean.md5 ?: "") { success, msg ->
                if (!success) {
                    ExToast.makeText("下载粒子效果失败，请检查网络～", 2).show()
                    DialogUtil.dismissDialog(loadingDialog)
                } else {
                    onLoaded(loadingDialog)
                }

            }

        }

        /**
         * Two-column layout. Positions 0 and 1 get a 15dp top margin. The last item gets a 60dp
         * bottom margin, and so does the second-to-last when the total is even. For example, with
         * a total of 6, positions 4 and 5 get it. Other positions get none.
         */
        private fun adjustMargin(position: Int) {
            if (position == 0 || position == 1) {
                val top = itemView.layoutParams as RecyclerView.LayoutParams
                top.topMargin = ViewUtils.dp(15f)
            } else {
                val top = itemView.layoutParams as RecyclerView.LayoutParams
                // The top margin is reset to zero for other positions, because a recycled holder
                // may still have the 15dp margin.
                top.topMargin = ViewUtils.dp(0f)
            }
            (itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            // The count comes from GoodsStore.particleTotal, not from the adapter's list size.
            if (position == GoodsStore.create().particleTotal - 1) {
                val bottom = itemView.layoutParams as RecyclerView.LayoutParams
                bottom.bottomMargin = ViewUtils.dp(60f)
            }
            // With an odd total such as 5, position 4 sits alone in the last row, so only it gets
            // the bottom margin. Position 3 does not.
            if (position == GoodsStore.create().particleTotal - 2 && GoodsStore.create().particleTotal % 2 == 0) {
                val bottom = itemView.layoutParams as RecyclerView.LayoutParams
                bottom.bottomMargin = ViewUtils.dp(60f)
            }
            // Even positions are the left column: 15dp outside and 7.5dp inside, so the two
            // columns are 15dp apart.
            if (position % 2 == 0) {
                val margin = itemView.layoutParams as RecyclerView.LayoutParams
                margin.leftMargin = ViewUtils.dp(15f)
                margin.rightMargin = ViewUtils.dp(7.5f)
            } else {
                val margin = itemView.layoutParams as RecyclerView.LayoutParams
                margin.leftMargin = ViewUtils.dp(7.5f)
                margin.rightMargin = ViewUtils.dp(15f)
            }
        }

        /**
         * Runs when the holder is built and looks up each child view by id in the inflated item
         * layout.
         */
        init {
            img = itemView.findViewById(R.id.particle_img)
            title = itemView.findViewById(R.id.particle_title)
            tvCurParticle = itemView.findViewById(R.id.tv_cur_particle)
            tvPickParticle = itemView.findViewById(R.id.tv_pick_particle)
            ivUnlock = itemView.findViewById(R.id.iv_unlock)
        }
    }
}
