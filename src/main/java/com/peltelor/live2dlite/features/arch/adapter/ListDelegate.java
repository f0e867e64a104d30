/*
 * Exposes an ObservableList as the data source for a list view: it reads size and items by index
 * and forwards change observation, while subclasses pick a layout per position, create holders and
 * clean up.
 */
package com.peltelor.live2dlite.features.arch.adapter;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.peltelor.live2dlite.features.arch.data.ObservableList;

public abstract class ListDelegate<T> {

    protected final ObservableList<T> dataList;

    public ListDelegate(ObservableList<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Observation is bound to the owner's lifecycle by the list's own observe, so the delegate
     * holds no subscription state of its own.
     */
    public void observe(LifecycleOwner owner, Observer<ObservableList.Change<T>> observer) {
        dataList.observe(owner, observer);
    }

    public int size() {
        return dataList.size();
    }

    public T getData(int index) {
        return dataList.get(index);
    }

    @LayoutRes
    public abstract int getLayoutRes(int position);

    public abstract UnbindableVH<T> onCreateVH(@NonNull ViewGroup parent, @LayoutRes int layoutRes);

    public abstract void onDestroy();
}
