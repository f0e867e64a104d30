package com.peltelor.live2dlite.features.arch.loadmore

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.presentation.components.PublishSubject
import com.peltelor.presentation.view.recycleview.OnBottomCallback
import com.peltelor.presentation.view.recycleview.OnBottomListener

/**
 * Bottom detection is wired to the RecyclerView in init, and the observer must be removed in
 * onDestroy.
 */
class XLoadMoreDelegate(recyclerView: RecyclerView, callback: OnBottomCallback, loadingData: PublishSubject<LoadingData>, var lifecycleOwner: LifecycleOwner) : LoadMoreDelegate(loadingData) {
    private val onBottomListener: OnBottomListener
    private val consumer: Observer<LoadingData>

    private var mainColor = Color.BLACK

    init {
        onBottomListener = OnBottomListener(recyclerView, callback)
        recyclerView.addOnScrollListener(onBottomListener)

        // Bottom detection is only active while further pages can be loaded
        consumer = Observer {
            // The disabling states are checked first, so a loading, last or single page always
            // turns bottom detection off and no second request can start while one is pending.
            if (it.isNoMore() || it.isOnlyOnePage() || it.isLoading()) {
                onBottomListener.setEnabled(false)
            } else {
                // Any state not listed in either branch leaves the listener's enabled flag
                // unchanged.
                if (it.isFirstPage() || it.isFail() || it.isOk()) {
                    onBottomListener.setEnabled(true)
                }
            }
        }
        loadingData.observeForever(consumer)
    }

    override fun onDestroy() {
        // This pairs with the observe call in init, so later loading states stop reaching this
        // delegate.
        loadingData?.removeObserver(consumer)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int): LoadMoreVH {
        val loadMoreVH = XLoadMoreVH(parent, viewType, loadingData, lifecycleOwner)
        loadMoreVH.progressImage.indeterminateDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY)
        loadMoreVH.stateText.setTextColor(mainColor)
        return loadMoreVH
    }

    fun setEnable(enable: Boolean) {
        onBottomListener.setEnabled(enable)
    }

    fun setColor(@ColorInt color: Int) {
        // mainColor is only read in onCreateVH, so a new color reaches only view holders created
        // after this call.
        mainColor = color
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_load_more
    }

}
