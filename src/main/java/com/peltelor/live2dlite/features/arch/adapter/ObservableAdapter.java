/*
 * Adapter positions run headers first, then list items, then footers: with 2 headers and 10 items,
 * positions 0–1 are headers, 2–11 list items and 12 onward footers. getItemViewType records each
 * header and footer delegate under its layout in itemTypes. onCreateViewHolder, which gets only
 * that type, looks it up there and otherwise asks the list delegate. onListChange compares each
 * change with knownSize to choose an exact range notification or a full redraw. Every created
 * holder is kept in holders so the owner's destroy event can destroy it.
 */
package com.peltelor.live2dlite.features.arch.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.peltelor.live2dlite.features.arch.data.ObservableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a ListDelegate, with header delegates before the list and footer
 * delegates after it. The view type is the layout a delegate gives for the position. The list's
 * changes, observed for the owner's lifecycle, become item notifications; the holders and
 * delegates are destroyed with the owner.
 */
public class ObservableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LifecycleObserver {

    public interface OnItemClickListener {
        /**
         * position is the index in the list, headers not counted.
         */
        default void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }
    }

    private final ListDelegate<T> listDelegate;
    private final LifecycleOwner owner;
    private final List<ItemDelegate<?>> headers = new ArrayList<>();
    private final List<ItemDelegate<?>> footers = new ArrayList<>();
    /** The header or footer delegate that gave each view type; list types are absent. */
    private final Map<Integer, ItemDelegate<?>> itemTypes = new HashMap<>();
    private final List<UnbindableVH<?>> holders = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /** The list size the RecyclerView was last told about. */
    private int knownSize;

    public ObservableAdapter(ListDelegate<T> listDelegate, LifecycleOwner owner) {
        this.listDelegate = listDelegate;
        this.owner = owner;
        // Starts at the current size, so the first change is checked against what the RecyclerView
        // first shows.
        knownSize = listDelegate.size();
        listDelegate.observe(owner, this::onListChange);
        owner.getLifecycle().addObserver(this);
    }

    private void onListChange(ObservableList.Change<T> change) {
        int size = listDelegate.size();
        // A change with null elements counts as zero items.
        int count = change.elements == null ? 0 : change.elements.size();
        // Adapter positions count headers, so the list index shifts by their number.
        int start = headers.size() + change.index;
        // A change that does not account for the size (one missed while the owner was stopped)
        // redraws everything.
        if (change.type == ObservableList.ChangeType.ADD && knownSize + count == size) {
            // Example: knownSize 5, one header, two elements added at index 3, size now 7; since 5
            // + 2 = 7, positions 4 and 5 are inserted.
            notifyItemRangeInserted(start, count);
        } else if ((change.type == ObservableList.ChangeType.REMOVE
                || change.type == ObservableList.ChangeType.CLEAR) && knownSize - count == size) {
            // CLEAR is treated as removing its reported elements; example: knownSize 5, three
            // removed, size 2 matches, while null elements leave a size mismatch and a full
            // redraw.
            notifyItemRangeRemoved(start, count);
        } else if (change.type == ObservableList.ChangeType.UPDATE && knownSize == size) {
            notifyItemRangeChanged(start, count);
        } else {
            notifyDataSetChanged();
        }
        // Updated on every branch, the full redraw included, so the next change is compared with
        // what is now shown.
        knownSize = size;
    }

    public void addHeader(int index, ItemDelegate<?> delegate) {
        headers.add(index, delegate);
        // Headers come first, so the header index is also its adapter position.
        notifyItemInserted(index);
    }

    public void addFooter(int index, ItemDelegate<?> delegate) {
        footers.add(index, delegate);
        // Example: 2 headers and 10 list items put footer index 0 at position 12.
        notifyItemInserted(headers.size() + listDelegate.size() + index);
    }

    public boolean isBelongHeader(int position) {
        return position >= 0 && position < headers.size();
    }

    public boolean isBelongFooter(int position) {
        return position >= headers.size() + listDelegate.size() && position < getItemCount();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + listDelegate.size() + footers.size();
    }

    /**
     * Null means a list position; callers then go to the list delegate.
     */
    private ItemDelegate<?> itemDelegateAt(int position) {
        if (isBelongHeader(position)) {
            return headers.get(position);
        }
        if (isBelongFooter(position)) {
            return footers.get(position - headers.size() - listDelegate.size());
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        ItemDelegate<?> item = itemDelegateAt(position);
        if (item == null) {
            // List positions ask the delegate with the list index, headers not counted.
            return listDelegate.getLayoutRes(position - headers.size());
        }
        int layoutRes = item.getLayoutRes();
        // Recorded here because RecyclerView asks for the type before it creates a holder, and
        // onCreateViewHolder gets only that type.
        itemTypes.put(layoutRes, item);
        return layoutRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDelegate<?> item = itemTypes.get(viewType);
        UnbindableVH<?> holder = item != null ? item.onCreateVH(parent, viewType)
                : listDelegate.onCreateVH(parent, viewType);
        holders.add(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder takes every holder from a delegate's
        // onCreateVH.
        UnbindableVH<Object> vh = (UnbindableVH<Object>) holder;
        ItemDelegate<?> item = itemDelegateAt(position);
        if (item != null) {
            // Header and footer holders get the adapter position; list holders get the list index.
            vh.bind(item.getData(), position, holder.getItemViewType());
            return;
        }
        int index = position - headers.size();
        if (onItemClickListener != null) {
            // Set before binding, so a listener the delegate sets on the item view wins.
            holder.itemView.setOnClickListener(v -> {
                // Read at click time rather than captured at bind, so a moved item reports its
                // current index; NO_POSITION (-1) fails the range check.
                int at = holder.getAdapterPosition() - headers.size();
                // The listener is checked again because it can be cleared after this view was
                // bound.
                if (at >= 0 && at < listDelegate.size() && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder, at);
                }
            });
        }
        vh.bind(listDelegate.getData(index), index, holder.getItemViewType());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroy() {
        owner.getLifecycle().removeObserver(this);
        for (UnbindableVH<?> holder : holders) {
            holder.onDestroy();
        }
        // Dropping the list releases the holders just destroyed.
        holders.clear();
        listDelegate.onDestroy();
        for (ItemDelegate<?> item : headers) {
            item.onDestroy();
        }
        for (ItemDelegate<?> item : footers) {
            item.onDestroy();
        }
    }
}
