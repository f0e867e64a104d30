/*
 * View holder base that turns LoadingData events from a PublishSubject into one of five abstract
 * display callbacks. The observer is built once in the constructor and registered in onBind under
 * the given LifecycleOwner. After that, each event the subject publishes runs onLoading,
 * onComplete, onFail, onNoMore or onEmpty as the switch decides, and subclasses supply the view
 * changes. Removing the observer is left to subclasses, as XLoadMoreVH does in onDestroy.
 */
package com.peltelor.live2dlite.features.arch.loadmore;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH;
import com.peltelor.live2dlite.features.arch.data.LoadingData;
import com.peltelor.presentation.components.PublishSubject;

public abstract class LoadMoreVH extends UnbindableVH<Object>
{

    /**
     * Built once per holder, so every onBind passes this same observer instance to observe, and a
     * subclass can later remove it by the same reference.
     */
    protected final Observer<LoadingData> loadMoreConsumer;
    final protected PublishSubject<LoadingData> loadingDataObservable;
    /**
     * The owner that onBind registers the observer under; it is kept only for that call.
     */
    private final LifecycleOwner lifecycleOwner;
    protected abstract void onComplete();

    protected abstract void onFail();

    protected abstract void onEmpty();
    protected abstract void onLoading();
    protected abstract void onNoMore();

    protected LoadMoreVH(ViewGroup parent, @LayoutRes int layoutRes,
                         PublishSubject<LoadingData> loadingDataObservable,
                         LifecycleOwner lifecycleOwner)
    {
        super(parent, layoutRes);
        this.loadingDataObservable = loadingDataObservable;
        this.lifecycleOwner = lifecycleOwner;
        loadMoreConsumer = new Observer<LoadingData>()
        {
            @Override
            public void onChanged(LoadingData loadingData)
            {
                // Success, loading and failure are ignored on the first page. NO_MORE always means
                // no more, ONLY_ONE_PAGE always means empty, and EMPTY is empty on the first page
                // but no more after it. Any other state, CANCEL included, changes nothing.
                switch (loadingData.state)
                {
                    case LoadingData.SUCCESS_STATE:
                        if (!loadingData.isFirstPage())
                        {
                            onComplete();
                        }
                        break;
                    case LoadingData.LOADING_STATE:
                        if (!loadingData.isFirstPage())
                        {
                            onLoading();
                        }
                        break;
                    case LoadingData.FAILED_STATE:
                        if (!loadingData.isFirstPage())
                        {
                            onFail();
                        }
                        break;
                    case LoadingData.NO_MORE_STATE:
                        onNoMore();
                        break;

                    case LoadingData.EMPTY_STATE:
                        if (loadingData.isFirstPage())
                        {
                            onEmpty();
                        }
                        else
                        {
                            onNoMore();
                        }
                        break;
                    case LoadingData.ONLY_ONE_PAGE_STATE:
                        onEmpty();
                        break;
                }
            }
        };
    }

    /**
     * data, position and viewType are ignored because the row's look comes only from the subject's
     * events. With a null subject nothing is registered, and the holder keeps the look its layout
     * starts with.
     */
    @Override
    protected void onBind(Object data, int position, int viewType)
    {
        if (loadingDataObservable != null)
        {
            loadingDataObservable.observe(lifecycleOwner, loadMoreConsumer);
        }
    }

}
