/*
 * Wraps one fixed data item together with the layout and view holder factory used to display it,
 * leaving layout choice, holder creation and cleanup to subclasses.
 */
package com.peltelor.live2dlite.features.arch.adapter;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class ItemDelegate<T> {

    private final T data;

    protected ItemDelegate(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public abstract UnbindableVH<T> onCreateVH(ViewGroup parent, @LayoutRes int layoutRes);

    public abstract void onDestroy();

}
