/*
 * Shows the locked decoration suit albums held by a GoodsStore in a two-column grid that loads one
 * page at a time. The adapter renders goodsStore.decoSuitAlbumLockList through
 * DecorSuitLockingDelegate, while decoSuitLockLoadingData drives the empty view, the load-more
 * footer and pageFailObserver. Every request goes through loadData. Scrolling to the bottom asks
 * for the next page, and a reload from the empty view starts again at page 1. The fail observer is
 * added in initView and has to be removed in onDestroy.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.loadmore.XLoadMoreDelegate
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.RecyclerViewUtils
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.GridSpacingItemDecoration
import com.peltelor.presentation.view.recycleview.OnBottomCallback

class DecorLockingActivity : BaseActivity() {

    private val goodsStore = GoodsStore.create()

    /**
     * Next page to request. It starts at 1 and is advanced as soon as a request is issued; a
     * failed page sets it back, so the next scroll asks for that page again.
     */
    private var currentPage = 1

    /**
     * On a failed load, this takes the page recorded in the failure as the next page to request; a
     * null or successful value leaves the counter unchanged.
     */
    private val pageFailObserver = Observer<LoadingData?> {
        if (it != null && it.isFail()) currentPage = it.page
    }

    private var adapter: ObservableAdapter<LUserAvatarModel>? = null


    companion object {
        /**
         * Launches this screen through NavUtil with an explicit intent.
         */
        fun start(context: Context) {
            NavUtil.startActivity(context, Intent(context, DecorLockingActivity::class.java))
        }
    }

    override fun startInit() {
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))
        StatusBarUtils.setTransparent(this)

        // initView runs before the first request, so the adapter, the empty view and the fail
        // observer are already attached when page 1 is requested.
        initView()
        bindAction()
        loadData(true)

    }

    /**
     * A refresh restarts from page 1, and load-more uses currentPage as it stands. The counter
     * moves on before the request, so a failure, even one reported at once, can set it back. For
     * example, a refresh requests page 1 and leaves currentPage at 2.
     */
    private fun loadData(refresh: Boolean) {
        if (refresh) {
            currentPage = 1
        }
        goodsStore.loadDecoSuitLockAlbum(currentPage++)
    }

    private fun initView() {
        adapter = ObservableAdapter(
            DecorSuitLockingDelegate(this, goodsStore.decoSuitAlbumLockList)
            , this
        )
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Item cells take one of the two spans and the footer takes both, so the load-more row
        // fills the full width.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (adapter != null && adapter!!.isBelongFooter(position)) {
                    return 2
                }
                return 1
            }

        })
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = gridLayoutManager
        val margin = ViewUtils.dp(15f)
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            GridSpacingItemDecoration(
                2,
                margin, true
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).itemAnimator = RecyclerViewUtils.createItemAnimator()
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        findViewById<EmptyLoadingView>(R.id.empty_view).observeLoadingData(goodsStore.decoSuitLockLoadingData)
        // observeForever does not follow the activity lifecycle, so onDestroy has to remove this
        // observer.
        goodsStore.decoSuitLockLoadingData.observeForever(pageFailObserver)
        findViewById<EmptyLoadingView>(R.id.empty_view).setOnReloadDataListener(object :EmptyLoadingView.OnReloadDataListener{
            override fun reload() {
                // A reload from the empty view is a refresh, so it starts again from page 1.
                loadData(true)
            }
        })
        adapter!!.addFooter(
            0, XLoadMoreDelegate(
                findViewById<RecyclerView>(R.id.recycle_view)
                , object :  OnBottomCallback{
                    override fun onScrollBottom() {
                        // A bottom scroll requests currentPage without a reset: after the first
                        // refresh it asks for page 2 and moves the counter to 3.
                        loadData(false)
                    }

                },
                goodsStore.decoSuitLockLoadingData, this
            )
        )
    }

    private fun bindAction() {
    }

    override fun onDestroy() {
        super.onDestroy()
        goodsStore.decoSuitLockLoadingData.removeObserver(pageFailObserver)
    }

    /**
     * 获取布局文件ID
     *
     * @return ID
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_deco_suit_album_unlock
    }


}
