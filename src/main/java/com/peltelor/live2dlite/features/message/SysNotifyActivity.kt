/*
 * Lists system notices page by page. NotifyApiStore holds both the notice list the delegate
 * renders and the loading subject that reports each load. The activity builds the adapter over
 * that list and lets an empty/loading view and a load-more footer observe the subject. It requests
 * pages through loadData. A forever observer on the same subject rewinds the page counter on
 * failure; it has no lifecycle owner, so onDestroy must remove it.
 */
package com.peltelor.live2dlite.features.message

import android.content.Context
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.loadmore.XLoadMoreDelegate
import com.peltelor.live2dlite.model.stores.NotifyApiStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.model.response.NoticeBean
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.view.recycleview.OnBottomCallback

class SysNotifyActivity : BaseActivity() {
    private val notifyApi = NotifyApiStore.create()

    private var noticeAdapter: ObservableAdapter<NoticeBean>? = null

    /**
     * Next page to request, starting at 1. A failed page sets it back, so the next scroll asks for
     * that page again.
     */
    private var currentPage = 1

    /**
     * On a failed load, it.page becomes the next page to request. For example, requesting page 3
     * moves currentPage to 4, and a failure reporting page 3 sets it back to 3 for the next
     * scroll.
     */
    private val pageFailObserver = Observer<LoadingData?> {
        if (it != null && it.isFail()) currentPage = it.page
    }

    companion object {
        fun go(context: Context) {
            NavUtil.startActivity(context, SysNotifyActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_sys_notification

    override fun startInit() {
        initView()
        // Passing true makes the first request page 1 even if currentPage had been changed.
        loadData(true)
    }

    fun initView() {
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))
        noticeAdapter = ObservableAdapter(
            SysNoticeDelegate(this, notifyApi.sysNoticeList),
            this
        )

        findViewById<RecyclerView>(R.id.notice_list).run {
            layoutManager = LinearLayoutManager(this@SysNotifyActivity, RecyclerView.VERTICAL, false)
            adapter = noticeAdapter
        }

        findViewById<EmptyLoadingView>(R.id.notice_empty_loadview)
            .observeLoadingData(notifyApi.sysNoticeSubject)
        notifyApi.sysNoticeSubject.observeForever(pageFailObserver)

        // The footer at position 0 calls loadData(false) when the list scrolls to its bottom. It
        // watches the same subject to show its own loading state.
        noticeAdapter!!.addFooter(
            0, XLoadMoreDelegate(
                findViewById(R.id.notice_list),
                object : OnBottomCallback {
                    override fun onScrollBottom() {
                        loadData(false)
                    }
                },
                notifyApi.sysNoticeSubject,
                this
            )
        )
    }

    /**
     * reset restarts paging at page 1. Each call asks for 10 items and advances currentPage at
     * once, without waiting for the response, so after the first load currentPage is 2; a failed
     * page sets it back.
     */
    private fun loadData(reset: Boolean) {
        if (reset) {
            currentPage = 1
        }
        notifyApi.loadNoticeData(currentPage, 10)
        ++currentPage
    }

    override fun onDestroy() {
        super.onDestroy()
        notifyApi.sysNoticeSubject.removeObserver(pageFailObserver)
    }
}
