/*
 * Shows the paged recharge history in a RecyclerView whose rows are bound to the list held on
 * GoodsStore. loadData asks the store for a page, and each result reaches three observers of
 * rechargeHistorySubject: the load-more footer, the empty/loading view and an observer that stops
 * pull-to-refresh. Pull-to-refresh and reload restart at page 1, while scrolling to the bottom
 * asks for the next page. currentPage is the only paging state.
 */
package com.peltelor.live2dlite.features.gold

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.loadmore.XLoadMoreDelegate
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.recycleview.OnBottomCallback

/**
 * 充值记录页
 */

class RechargeHistoryActivity : BaseActivity() {

    /**
     * Owns both the list the adapter displays and the subject that reports each load.
     */
    var goodsStore: GoodsStore = GoodsStore.create()



    companion object {
        fun go(context: Context) {
            NavUtil.startActivity(context, RechargeHistoryActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_history
    }



    override fun getCurrentFocus(): View? {
        return super.getCurrentFocus()
    }



    @SuppressLint("WrongConstant")
    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))
        // The list lives on goodsStore, and the adapter binds to it directly. Clearing it first
        // starts the page empty before page 1 loads.
        goodsStore.rechargeHistoryList.clear()
        val rechargeHistoryDelegate = RechargeHistoryDelegate(this, goodsStore.rechargeHistoryList)
        val adapter = ObservableAdapter(rechargeHistoryDelegate, this)
        val userLayouManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = userLayouManager
        // The footer asks for the next page when the list is scrolled to the bottom, and shows
        // load-more state from the same subject.
        adapter.addFooter(
            0, XLoadMoreDelegate(findViewById(R.id.recycle_view), object : OnBottomCallback {
                override fun onScrollBottom() {
                    loadData(false)
                }

            }, goodsStore.rechargeHistorySubject, this))

        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        findViewById<EmptyLoadingView>(R.id.loading_layout).observeLoadingData(goodsStore.rechargeHistorySubject)


        findViewById<EmptyLoadingView>(R.id.loading_layout).setOnReloadDataListener(object :
            EmptyLoadingView.OnReloadDataListener {
            override fun reload() {
                loadData(true)
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData(true)
            }
        })
        //下拉完一次后直接取消下拉
        goodsStore.rechargeHistorySubject.observeForever(object : Observer<LoadingData?> {
            // Any emission, whether data, empty or error, ends the pull-to-refresh spinner; a
            // failed page sets the page counter back, so the next scroll asks for it again.
            override fun onChanged(t: LoadingData?) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                if (t != null && t.isFail()) currentPage = t.page
            }

        })
        findViewById<EmptyLoadingView>(R.id.loading_layout).setEmptyImageRes(R.drawable.ic_empty_file)

        // The first load runs after every observer is attached, so its result reaches all of them.
        loadData(true)


    }

    /**
     * Holds the number of the next page to request.
     */
    private var currentPage = 1
    /**
     * currentPage++ requests the current number and then advances it: a reset requests page 1 and
     * leaves 2, the next bottom scroll requests 2 and leaves 3, and if page 2 fails the observer
     * sets it back to 2 so the following scroll requests 2 again.
     */
    fun loadData(reset: Boolean) {
        if (reset) {
            currentPage = 1
        }


        goodsStore.loadRechargeHistory(currentPage++)
    }
}
