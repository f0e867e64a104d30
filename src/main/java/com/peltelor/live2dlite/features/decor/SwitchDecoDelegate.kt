/*
 * Binds avatar suit records into a two-column grid of cards, each showing a thumbnail, a title, a
 * star badge and a state: current suit, ready to use, or locked and only viewable. The display
 * state is read at bind time from GoodsStore (series names, lock info, suitTotal) and
 * UserAvatarConfigMananger, so those must be filled before the list binds. Tapping a card, or the
 * button on a locked suit, opens DecoSuitPreviewActivity with a clone of the item. Tapping the
 * button on an unlocked suit logs an analytics event, then calls updateSuitConfig on
 * SyncResManager. Only in that call's callback does switchModel download, parse and broadcast the
 * suit's engine config.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.SyncResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.CoroutineUtil
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FrescoLoader
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The context kept here is used later to launch the preview screen from click listeners.
 */
class SwitchDecoDelegate(context: Context, dataList: ObservableList<LUserAvatarModel>) :
    ListDelegate<LUserAvatarModel>(dataList) {

    /**
     * Holds four badges, for star levels 2 through 5. A level is looked up at index starLevel
     * minus 2, so level 4 uses index 2.
     */
    var startImagesRes: List<Drawable>
    private var context: Context

    init {
        this.context = context
        // The badges are loaded once here and reused by every bind, not fetched again per row.
        this.startImagesRes = mutableListOf<Drawable>(
            context.resources.getDrawable(R.drawable.ic_suit_start_level2),
            context.resources.getDrawable(R.drawable.ic_suit_start_level3),
            context.resources.getDrawable(R.drawable.ic_suit_start_level4),
            context.resources.getDrawable(R.drawable.ic_suit_start_level5)
        )
    }

    /**
     * Every row uses the same layout whatever its position.
     */
    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_deco_suit_album
    }

    override fun onDestroy() {

    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LUserAvatarModel> {
        return SuitAlbumVH(parent, viewType)
    }

    /**
     * It is inner so that binds can reach the delegate's context and star badges.
     */
    inner class SuitAlbumVH(parent: ViewGroup, viewType: Int) :
        UnbindableVH<LUserAvatarModel>(parent, viewType) {

        /**
         * The views are looked up once per holder and reused each time it is rebound.
         */
        internal var img: SimpleDraweeView = itemView.findViewById(R.id.suit_album_img)
        internal var title: TextView = itemView.findViewById(R.id.suit_title)
        internal var tvCurSuit: LTextView = itemView.findViewById(R.id.tv_cur_suit)
        internal var tvPickSuit: TextView = itemView.findViewById(R.id.tv_pick_suit)
        internal var ivStarLevel: ImageView = itemView.findViewById(R.id.star_level)
        internal var ivUnlock: ImageView = itemView.findViewById(R.id.iv_unlock)

        override fun onDestroy() {
            super<UnbindableVH>.onDestroy()

        }

        override fun onBind(item: LUserAvatarModel, position: Int, viewType: Int) {
            adjustMargin(position)
            // The placeholder stays visible until Fresco finishes loading the thumbnail URL.
            this.img.hierarchy.setPlaceholderImage(R.drawable.placeholder_suit_album_girl)
            FrescoLoader.create().setUrl(item.thumbUrl).setDraweeView(img).load()
            // A null seriesId is looked up as an empty string. When the series name comes back
            // empty, the title is just the item name. Otherwise it is joined with a dash, so
            // series "Spring" and name "Rose" give "Spring-Rose".
            if (Check.isEmpty(GoodsStore.create().getSuitNameById(item.seriesId ?: ""))) {
                title.text = item.name
            } else {
                title.text = "${GoodsStore.create().getSuitNameById(item.seriesId ?: "")}-${item.name}"
            }
            // Levels below 2 get no badge, and the view is hidden so a recycled holder does not
            // keep an old one.
            if (item.starLevel >= 2) {
                ivStarLevel.setImageDrawable(startImagesRes[item.starLevel - 2])
                ivStarLevel.visibility = View.VISIBLE
            } else {
                ivStarLevel.visibility = View.GONE
            }
            // All three state views are reset first because holders are recycled. The branches
            // below then turn on only what applies.
            tvCurSuit.visibility = View.GONE
            tvPickSuit.visibility = View.GONE
            ivUnlock.visibility = View.VISIBLE
            // The suit in use shows only its label, with no pick button.
            if (UserAvatarConfigMananger.inst().curAvatarSuitId == item.id) {
                tvCurSuit.visibility = View.VISIBLE
            } else {
                // Lock info is keyed by item id. A missing entry, or any isUnlocked value other
                // than 1, counts as locked: the unlock icon is hidden and the button reads "view"
                // instead of "use".
                val suitLockInfo = GoodsStore.create().decoLockInfo[item.id]
                if (suitLockInfo != null && suitLockInfo.isUnlocked == 1) {
                    tvPickSuit.visibility = View.VISIBLE
                    tvPickSuit.text = "使用"
                } else {
                    tvPickSuit.visibility = View.VISIBLE
                    ivUnlock.visibility = View.GONE
                    tvPickSuit.text = "查看"
                }
            }
            itemView.setOnClickListener {
                Check.debounce(it, 300)
                // The preview gets a clone, so changes made there do not touch the list's item.
                DecoSuitPreviewActivity.start(context, item.clone())
            }
            tvPickSuit.setOnClickListener {
                Check.debounce(it, 300)
                // The branch is chosen from the label text set in onBind, so that text also acts
                // as the state. Changing either string without changing the other sends every tap
                // to the preview.
                if (tvPickSuit.text == "使用") {
                    L.getAnalyticComponent().track("useAvatar", "Avatar_id", item.id ?: "")
                    // The switch only starts once updateSuitConfig runs this callback.
                    SyncResManager.inst().updateSuitConfig(item.id ?: "") {
                        switchModel(item)
                    }
                } else {
                    DecoSuitPreviewActivity.start(context, item.clone())
                }
            }
        }


        /**
         * Downloads the suit config, reads AvatarConfig.json from its completion directory, and
         * parses it into the engine resource. The result is posted as JSON on the
         * "key_switch_deco_suit" event subject and the dialog dismissed. Failure at the download,
         * read or parse step shows a toast and dismisses the dialog.
         */
        private fun switchModel(item: LUserAvatarModel) {
            // The dialog cannot be cancelled, so it stays up until a success or failure path below
            // dismisses it.
            val loadDialog = LoadingDialog(itemView.context, "加载资源中...")
            loadDialog.setCancelable(false)
            loadDialog.setCanceledOnTouchOutside(false)
            DialogUtil.showDialog(loadDialog)
            val downResManager = DownResManager.inst()
            // A null id, url or md5 is passed on as an empty string.
            downResManager.downUserAvatarConfig(
                item.id ?: "",
                item.url ?: "",
                item.md5 ?: "",
                { isSuccess, errorMsg ->
                    // 加载资源失败
                    if (!isSuccess) {
                        ExToast.makeText("加载资源失败", 2).show()
                        DialogUtil.dismissDialog(loadDialog)
                    } else {
                        // The file name is appended straight onto the directory string, so that
                        // string must already end with a separator.
                        val avatarConfigJsonPath = "${
                            DownResManager.inst().getUserAvatarConfigCompleteDir(
                                item.id ?: "",
                                item.md5 ?: ""
                            )
                        }AvatarConfig.json"
                        // The file is read on the IO dispatcher to keep disk access off the main
                        // thread.
                        CoroutineUtil.onExecuteByIO {
                            val jsonContent = AvatarRenderWrapper.readJson(avatarConfigJsonPath)
                            // An empty read counts as a failure. The toast is shown on the main
                            // thread.
                            if (Check.isEmpty(jsonContent)) {
                                withContext(Dispatchers.Main) {
                                    ExToast.makeText("加载资源失败", 2).show()
                                }
                                DialogUtil.dismissDialog(loadDialog)
                            } else {
                                // Parsing and everything after it run on the main thread.
                                withContext(Dispatchers.Main) {
                                    val engineResource = AvatarRenderWrapper.parseEngineResource(
                                        jsonContent
                                    )
                                    if (engineResource == null) {
                                        ExToast.makeText("加载资源失败", 2).show()
                                        DialogUtil.dismissDialog(loadDialog)
                                    } else {
                                        // The engine's home is the same directory the JSON was
                                        // read from.
                                        engineResource.home = DownResManager.inst().getUserAvatarConfigCompleteDir(
                                            item.id ?: "",
                                            item.md5 ?: ""
                                        )
                                        // The desktop voice setting is copied from preferences at
                                        // switch time, so later changes to it do not show up in
                                        // this command.
                                        engineResource.isVoiceOpenOnDesktop =
                                            L.getPreferenceComponent().isVoiceSwitchOnDesktop()
                                        engineResource.suitId = item.id ?: ""
                                        // The command is serialized only after home, the voice
                                        // flag and suitId are set, so it carries all three.
                                        val cmd = Json.toJson(engineResource)
                                        // The stored user config is updated before the event is
                                        // posted.
                                        UserAvatarConfigMananger.inst().updateUserConfig(item)
                                        L.getEventComponent().getEventSubject("key_switch_deco_suit")
                                            .onNext(cmd)
                                        DialogUtil.dismissDialog(loadDialog)
                                    }
                                }

                            }
                        }
                    }
                }
            )
        }

        private fun adjustMargin(position: Int) {
            // Positions 0 and 1 make up the first row of the two-column grid, so only they get the
            // 15dp top margin.
            if (position == 0 || position == 1) {
                (itemView.layoutParams as RecyclerView.LayoutParams).topMargin =
                    ViewUtils.dp(15F)
            } else {
                (itemView.layoutParams as RecyclerView.LayoutParams).topMargin =
                    ViewUtils.dp(0F)
            }
            // The last row is found from GoodsStore's suitTotal, not from this list's size. With a
            // total of 6, positions 4 and 5 both get 60dp at the bottom. With 5, only position 4
            // does. Every other row, a recycled one too, has none.
            (itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            if (position == GoodsStore.create().suitTotal - 1) {
                (itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
                    ViewUtils.dp(60F)
            }
            if (position == GoodsStore.create().suitTotal - 2
                && GoodsStore.create().suitTotal % 2 == 0
            ) {
                (itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
                    ViewUtils.dp(60F)
            }
            // Even positions sit in the left column, with 15dp on the outer edge and 7.5dp on the
            // inner one. Odd positions mirror this. The two inner margins meet to make a 15dp gap,
            // the same as each outer edge.
            if (position % 2 == 0) {
                (itemView.layoutParams as RecyclerView.LayoutParams).leftMargin =
                    ViewUtils.dp(15F)
                (itemView.layoutParams as RecyclerView.LayoutParams).rightMargin =
                    ViewUtils.dp(7.5F)
            } else {
                (itemView.layoutParams as RecyclerView.LayoutParams).leftMargin =
                    ViewUtils.dp(7.5F)
                (itemView.layoutParams as RecyclerView.LayoutParams).rightMargin =
                    ViewUtils.dp(15F)
            }
        }
    }

}
