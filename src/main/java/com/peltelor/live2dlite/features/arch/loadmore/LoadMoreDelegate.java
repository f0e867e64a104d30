/*
 * Abstract adapter delegate for a row whose view holder reacts to loading states. It keeps the
 * PublishSubject of LoadingData for subclasses to hand to the LoadMoreVH they create, and it
 * passes null to the ItemDelegate constructor.
 */
package com.peltelor.live2dlite.features.arch.loadmore;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.peltelor.live2dlite.features.arch.adapter.ItemDelegate;
import com.peltelor.live2dlite.features.arch.data.LoadingData;
import com.peltelor.presentation.components.PublishSubject;

public abstract class LoadMoreDelegate extends ItemDelegate
{
    protected final PublishSubject<LoadingData> loadingData;

    public LoadMoreDelegate(PublishSubject<LoadingData> loadingData)
    {
        super(null);
        this.loadingData = loadingData;
    }

    @Override
    public abstract LoadMoreVH onCreateVH(ViewGroup parent, @LayoutRes int layoutRes);

    @LayoutRes
    @Override
    public abstract int getLayoutRes();
}
