/*
 * Concrete load-more holder that shows each loading state through a progress bar and a status
 * text, both looked up once from the item view. Loading shows both views with a loading label.
 * Failure and no-more show only the text, each with its own label, and complete and empty hide
 * both. onDestroy detaches the observer that LoadMoreVH registers in onBind.
 */
package com.peltelor.live2dlite.features.arch.loadmore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.peltelor.live2dlite.R;
import com.peltelor.live2dlite.features.arch.data.LoadingData;
import com.peltelor.presentation.components.PublishSubject;

public class XLoadMoreVH extends LoadMoreVH
{
    ProgressBar progressImage;
    TextView stateText;

    protected XLoadMoreVH(ViewGroup parent, int layoutRes, PublishSubject<LoadingData> loadingDataObservable, LifecycleOwner lifecycleOwner)
    {
        super(parent, layoutRes, loadingDataObservable, lifecycleOwner);
        progressImage = this.itemView.findViewById(R.id.progress_image);
        stateText = this.itemView.findViewById(R.id.state_text);
    }

    @Override
    protected void onLoading()
    {
        // This is the same view as progressImage, found again by id.
        itemView.findViewById(R.id.progress_image).setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText("加载中...");
    }

    @Override
    protected void onComplete()
    {
        // Complete and empty hide both views, so a finished page leaves no footer content visible.
        stateText.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
    }

    @Override
    protected void onFail()
    {
        progressImage.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText("加载失败");
    }

    @Override
    protected void onNoMore()
    {
        stateText.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.GONE);
        stateText.setText("没有更多了哦~");
    }

    @Override
    protected void onEmpty()
    {
        stateText.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy()
    {
        // Removes the exact observer instance that LoadMoreVH passed to observe in onBind.
        loadingDataObservable.removeObserver(loadMoreConsumer);
    }
}
