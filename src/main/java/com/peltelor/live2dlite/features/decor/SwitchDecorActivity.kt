/*
 * Shows a two-column, paged grid of decor suits from GoodsStore, with a sort menu and a filter
 * header. startInit restores the saved sort and filter from preferences and builds the adapter
 * with a filter header and a load-more footer. It then observes the store's loading state and
 * requests page 1. Changing the sort or filter reloads from page 1, and a bottom scroll fetches
 * the next page. A failed load moves the page counter back, and onDestroy detaches that observer
 * and saves the sort and filter.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.loadmore.XLoadMoreDelegate
import com.peltelor.live2dlite.features.share.ShareForNewDecoActivity
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.RecyclerViewUtils
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.GridSpacingItemDecoration
import com.peltelor.presentation.view.recycleview.OnBottomCallback
import kotlinx.android.synthetic.main.activity_deco_album.*

class SwitchDecorActivity : BaseActivity() {

    // These values go unchanged to loadDecorSuit and to preferences; a stored -1 is read as unset.
    companion object {
        const val SORT_DEFAULT = 0
        const val SORT_STAR = 1
        const val SORT_STAR_REVERSE = 2

        fun start(context: Context) {
            val intent = Intent(context, SwitchDecorActivity::class.java)
            NavUtil.startActivity(context, intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deco_album
    }

    // The list and loading state of this one store instance are shared by the grid delegate, the
    // empty view, the load-more footer and pageFailObserver.
    private val goodsStore = GoodsStore.create()
    private var adapter: ObservableAdapter<LUserAvatarModel>? = null
    private var gridSpacingItemDecoration: GridSpacingItemDecoration? = null
    private var currentPage = 1
    // Registered with observeForever, so it has no lifecycle owner. Example: requesting page 3
    // advances currentPage to 4, and a failure reporting page 3 sets it back to 3, so the next
    // load retries it.
    private val pageFailObserver = Observer<LoadingData?> {
        if (it != null && it.isFail()) currentPage = it.page
    }
    private var sortType: Int = SORT_DEFAULT
    // Null means no filter; loadData turns an empty id into null before each request.
    private var filterId: String? = null
    override fun startInit() {
        setTvStatusBarHeight(tv_status_bar)
        StatusBarUtils.setTransparent(this)
        initView()
        bindAction()
        loadData(true)

        // The notification-permission check runs 2000 ms after setup, posted on the status bar
        // view.
        tv_status_bar.postDelayed({
            Check.checkNotifyEnabled(this, getString(R.string.open_notify_video))
        }, 2000)
    }

    private fun switchSortType(sortType: Int) {
        // Picking the sort that is already active does not reload.
        if (this.sortType == sortType) return
        this.sortType = sortType
        loadData(true)
    }

    // Requests currentPage and then advances it. After a refresh, page 1 is requested and the next
    // bottom scroll requests page 2. A failed page, even one reported at once, sets it back.
    private fun loadData(refresh: Boolean) {
        if (refresh) {
            currentPage = 1
        }
        if (Check.isEmpty(filterId)) {
            filterId = null
        }
        goodsStore.loadDecorSuit(currentPage++, sortType, filterId)
    }

    // Each time the screen becomes visible, this calls refreshDecoSuit on the result of a separate
    // GoodsStore.create() call, apart from the paged loadData requests.
    override fun onStart() {
        super.onStart()
        GoodsStore.create().refreshDecoSuit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // observeForever keeps the observer attached beyond this activity, so it is removed here.
        goodsStore.decoSuitLoadingData.removeObserver(pageFailObserver)
        // initView reads these two values back on the next launch.
        L.getPreferenceComponent().setSuitListSortType(sortType)
        L.getPreferenceComponent().setSuitFilterId(filterId)
    }

    private fun bindAction() {
        btn_share.setOnClickListener {
            Check.debounce(it, 300)
            if (L.getLoginComponent().needLogin()) {
                return@setOnClickListener
            }
            ShareForNewDecoActivity.start(this@SwitchDecorActivity, "suit")
        }
        title_bar.setRightViewClickListener {
            flt_option_view.visibility = View.VISIBLE
            AnimUtil.fadeIn(flt_option_view)
            val params = llt_option_view.layoutParams as FrameLayout.LayoutParams
            // The menu sits below a 40 dp bar plus the status bar height, because the status bar
            // is transparent and the layout starts under it.
            params.topMargin = ViewUtils.dp(40f) + StatusBarUtils.getStatusBarHeight(this@SwitchDecorActivity)
            llt_option_view.layoutParams = params
        }
        flt_option_view.setOnClickListener {
            hiddenOptionView()
        }

        sort_by_star.setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("sortByStarDown")

            // The order is: change the sort, which may reload; show only this option's checkmark;
            // then fade the menu out.
            switchSortType(SORT_STAR)
            resetOptionChooseState()
            iv_sort_star.visibility = View.VISIBLE
            hiddenOptionView()
        }
        sort_by_star_reverse.setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("sortByStarUp")
            switchSortType(SORT_STAR_REVERSE)
            resetOptionChooseState()
            iv_sort_star_reverse.visibility = View.VISIBLE
            hiddenOptionView()
        }
        sort_default.setOnClickListener {
            Check.debounce(it, 300)
            L.getAnalyticComponent().track("sortByTime")
            switchSortType(SORT_DEFAULT)
            resetOptionChooseState()
            iv_sort_default.visibility = View.VISIBLE
            hiddenOptionView()
        }
    }

    // Hides all three checkmarks; each caller then shows exactly one.
    private fun resetOptionChooseState() {
        iv_sort_default.visibility = View.GONE
        iv_sort_star.visibility = View.GONE
        iv_sort_star_reverse.visibility = View.GONE
    }

    private fun hiddenOptionView() {
        // The overlay is set to GONE only when the fade-out ends, so it stays in place while
        // animating.
        AnimUtil.fadeOut(flt_option_view, object : AnimUtil.AnimEndListener {
            override fun animEnd() {
                flt_option_view.visibility = View.GONE
            }
        })
    }

    // While the sort menu is open, back closes the menu instead of leaving the screen.
    override fun onBackPressed() {
        if (flt_option_view.visibility == View.VISIBLE) {
            hiddenOptionView()
        } else {
            finish()
        }
    }

    private fun initView() {
        filterId = L.getPreferenceComponent().getSuitFilterId()
        sortType = L.getPreferenceComponent().getSuitListSortType()
        // Other unknown stored values are kept as sortType, but then no checkmark is shown.
        if (sortType == -1) {
            sortType = SORT_DEFAULT
        }
        resetOptionChooseState()
        when (sortType) {
            SORT_DEFAULT -> iv_sort_default.visibility = View.VISIBLE
            SORT_STAR -> iv_sort_star.visibility = View.VISIBLE
            SORT_STAR_REVERSE -> iv_sort_star_reverse.visibility = View.VISIBLE
        }


        // The delegate is given the store's list directly, so loaded pages reach the grid through
        // that shared list.
        val delegate = SwitchDecoDelegate(this, goodsStore.decoSuitModelList)

        adapter = ObservableAdapter(delegate, this)


        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // header and footer span the whole row
                return if (adapter?.isBelongFooter(position) == true || adapter?.isBelongHeader(position) == true)
                    2
                else
                    1
            }
        })
        recycle_view.layoutManager = layoutManager
        recycle_view.itemAnimator = RecyclerViewUtils.createItemAnimator()

        recycle_view.adapter = adapter

        // The empty view and the footer both react to the same loading state as pageFailObserver.
        empty_view.observeLoadingData(goodsStore.decoSuitLoadingData)
        goodsStore.decoSuitLoadingData.observeForever(pageFailObserver)
        empty_view.setOnReloadDataListener(object : EmptyLoadingView.OnReloadDataListener {
            override fun reload() {
                loadData(true)
            }
        })
        adapter!!.addFooter(
            0,
            XLoadMoreDelegate(recycle_view, object : OnBottomCallback {
                override fun onScrollBottom() {
                    // When the filter id contains this marker, bottom scrolls fetch nothing beyond
                    // page 1.
                    if (filterId?.contains("热门") == true) return
                    loadData(false)
                }
            }, goodsStore.decoSuitLoadingData, this)
        )
        // The header receives "" when no filter is saved. Choosing a series stores its id and
        // reloads from page 1. An empty id is logged as "all" and later turned into null by
        // loadData.
        adapter!!.addHeader(0, SuitFilterHeaderDelegate(this, filterId ?: "") {
            this.filterId = it.id
            L.getAnalyticComponent().track("filterSerie", "serieId", if (Check.isEmpty(filterId)) "all" else filterId)
            loadData(true)
        })
    }

}
