/*
 * Base RecyclerView holder that inflates its own item layout and runs a bind/unbind cycle, and can
 * also react to a lifecycle's destroy event when registered as an observer of it.
 */
package com.peltelor.live2dlite.features.arch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

public abstract class UnbindableVH<T> extends RecyclerView.ViewHolder implements LifecycleObserver {

    protected UnbindableVH(ViewGroup parent, @LayoutRes int resource) {
        // Inflating with attachToRoot false keeps the parent's layout params while letting the
        // RecyclerView attach the view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }

    protected UnbindableVH(View itemView) {
        super(itemView);
    }

    /**
     * Unbinding first lets a recycled holder release state from its previous item before onBind
     * sets up the new one.
     */
    public void bind(T data, int position, int viewType) {
        unbind();
        onBind(data, position, viewType);
    }

    public void unbind() {
        onUnbind();
    }

    /**
     * Runs only if this holder has been added as an observer of some lifecycle; its ON_DESTROY
     * event is then routed to onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        onDestroy();
    }

    protected abstract void onBind(T data, int position, int viewType);

    protected void onUnbind() {
        //NOOP
    }

    public void onDestroy() {
        //NOOP
    }
}
