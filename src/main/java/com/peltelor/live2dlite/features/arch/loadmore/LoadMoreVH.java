package com.peltelor.live2dlite.features.arch.loadmore;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH;
import com.peltelor.live2dlite.features.arch.data.LoadingData;
import com.peltelor.presentation.components.PublishSubject;

/**
 * Footer holder that maps each LoadingData.state to one of five abstract callbacks; subclasses
 * only decide how each state looks.
 */
public abstract class LoadMoreVH extends UnbindableVH<Object>
{

    protected final Observer<LoadingData> loadMoreConsumer;
    final protected PublishSubject<LoadingData> loadingDataObservable;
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
                // States 0, 1 and 2 are ignored on the first page. 3 always means no more, 6
                // always means empty, and 5 is empty on the first page but no more after it. Any
                // other state, 4 included, changes nothing.
                switch (loadingData.state)
                {
                    case 0:
                        if (!loadingData.isFirstPage())
                        {
                            onComplete();
                        }
                        break;
                    case 1:
                        if (!loadingData.isFirstPage())
                        {
                            onLoading();
                        }
                        break;
                    case 2:
                        if (!loadingData.isFirstPage())
                        {
                            onFail();
                        }
                        break;
                    case 3:
                        onNoMore();
                        break;

                    case 5:
                        if (loadingData.isFirstPage())
                        {
                            onEmpty();
                        }
                        else
                        {
                            onNoMore();
                        }
                        break;
                    case 6:
                        onEmpty();
                        break;
                }
            }
        };
    }

    /**
     * Subscribes on every bind with the same observer instance. When the stream is null, the
     * holder never reacts to loading state.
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
