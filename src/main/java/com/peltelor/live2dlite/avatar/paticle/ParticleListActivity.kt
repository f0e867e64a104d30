/*
 * Shows a two-column grid of particle items from a GoodsStore and pages through them as the user
 * scrolls. startInit reads the required engine config, builds the grid and requests page 1. The
 * load-more footer then requests later pages through loadData, and each item click opens the
 * preview with that config. The store's particleLoadingData LiveData drives both the empty view
 * and the footer. pageFailObserver watches the same data and rewinds currentPage when a page
 * fails.
 */
package com.peltelor.live2dlite.avatar.paticle

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ObservableAdapter
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.loadmore.XLoadMoreDelegate
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.views.EmptyLoadingView
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.RecyclerViewUtils
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.GridSpacingItemDecoration
import com.peltelor.presentation.view.recycleview.OnBottomCallback
import com.peltelor.presentation.view.toast.ExToast
import kotlinx.android.synthetic.main.activity_particle_list.*

class ParticleListActivity : BaseActivity() {
    private var adapter: ObservableAdapter<LParticleBean>? = null
    private var gridSpacingItemDecoration: GridSpacingItemDecoration? = null
    private val goodsStore = GoodsStore.create()
    // Next page number to request. It starts at 1, and loadData moves it on after every request;
    // a failed page sets it back, so the next scroll asks for that page again.
    private var currentPage: Int = 1
    // Null and non-failed states are ignored. Example: after pages 1 and 2 are requested,
    // currentPage is 3; if the failure reports page 2, currentPage drops back to 2 and the next
    // scroll retries it.
    private val pageFailObserver = Observer<LoadingData?> {
        if (it != null && it.isFail()) currentPage = it.page
    }

    private var engineConfig: String = ""

    // The config is checked first: if Check.isEmpty flags it, the activity shows an error toast
    // and finishes, returning before any view setup or loading.
    override fun startInit() {
        engineConfig = intent?.getStringExtra("ext_engine_config") ?: ""
        if (Check.isEmpty(engineConfig)) {
            ExToast.makeText("请求数据出错").show()
            finish()
            return
        }

        setTvStatusBarHeight(findViewById<TextView>(R.id.tv_status_bar))
        StatusBarUtils.setTransparent(this)
        initView()
        loadData(true)
    }

    // A reset starts over from page 1 and is used for the first load and for the empty view's
    // reload; false continues from currentPage and is used by the load-more footer.
    private fun loadData(reset: Boolean) {
        if (reset) {
            currentPage = 1
        }

        // This advances with the request call, not when data comes back.
        goodsStore.loadParticleList(currentPage++)
    }

    override fun onStart() {
        super.onStart()
        // Asks the store for a particle list refresh each time the activity becomes visible.
        GoodsStore.create().refreshParticleList()
    }

    private fun initView() {
        // Items come from goodsStore.particleList; a click passes the lambda's argument and
        // engineConfig on to DecoParticlePreviewActivity.
        adapter = ObservableAdapter(ParticleDelegate(this, goodsStore.particleList) {
            DecoParticlePreviewActivity.start(this, engineConfig, it)
        },
            this)

        val layoutManager = GridLayoutManager(this, 2)
        // footer and header rows span the full width of the grid
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter?.isBelongFooter(position) == true || adapter?.isBelongHeader(
                        position
                    ) == true
                ) {
                    2
                } else {
                    1
                }
            }
        }
        recycle_view.layoutManager = layoutManager
        recycle_view.itemAnimator = RecyclerViewUtils.createItemAnimator()
        recycle_view.adapter = adapter

        empty_view.observeLoadingData(goodsStore.particleLoadingData)
        // observeForever ignores the activity's lifecycle, so this observer stays registered until
        // onDestroy removes it.
        goodsStore.particleLoadingData.observeForever(pageFailObserver)
        empty_view.setOnReloadDataListener(object : EmptyLoadingView.OnReloadDataListener {
            override fun reload() {
                loadData(true)
            }
        })

        // The footer at index 0 watches the same loading data and calls loadData(false) when the
        // list is scrolled to the bottom.
        adapter!!.addFooter(
            0,
            XLoadMoreDelegate(recycle_view,
                object : OnBottomCallback {
                    override fun onScrollBottom() {
                        loadData(false)
                    }
                },
                goodsStore.particleLoadingData,
                this))
    }

    override fun onDestroy() {
        super.onDestroy()
        goodsStore.particleLoadingData.removeObserver(pageFailObserver)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_particle_list
    }

    companion object {
        /**
         * The extra key must match the one startInit reads back.
         */
        fun start(context: Context, engineConfig: String) {
            var intent = Intent(context, ParticleListActivity::class.java)
            intent.putExtra("ext_engine_config",engineConfig)
            NavUtil.startActivity(context, intent)
        }
        
    }

}
