/*
 * ArrayList that reports each mutation as a Change carrying its type, start index and affected
 * elements. Each change is published first to a lifecycle-aware subject for observe callers and
 * then, synchronously, to every plain listener in registration order. Bulk replacement through
 * reset or setData emits a single RESET rather than a remove followed by an add.
 */
package com.peltelor.live2dlite.features.arch.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.peltelor.presentation.components.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    private final List<Listener<T>> listeners = new LinkedList<>();
    private final PublishSubject<Change<T>> subject = new PublishSubject<>();
    private int subscriberCount = 0;

    /**
     * The same Change instance is handed to the subject and to every listener.
     */
    private void notifyChange(ChangeType type, int index, Collection<T> elements) {
        final Change<T> change = new Change<>(type, index, elements);
        subject.publish(change);

        for (final Listener<T> listener : listeners) {
            listener.onChange(change);
        }
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    @Override
    public boolean add(T value) {
        boolean add = super.add(value);
        if (add) {
            // Index is the new last slot: adding to a list of 3 gives size 4, so the change
            // reports index 3.
            notifyChange(ChangeType.ADD, size() - 1, Collections.singleton(value));
        }
        return add;
    }

    @Override
    public void add(int index, T value) {
        super.add(index, value);
        notifyChange(ChangeType.ADD, index, Collections.singleton(value));
    }

    @Override
    public T set(int index, T value) {
        T old = super.set(index, value);
        notifyChange(ChangeType.UPDATE, index, Collections.singletonList(value));
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        notifyChange(ChangeType.REMOVE, index, Collections.singletonList(old));
        return old;
    }

    @Override
    public boolean remove(Object o) {
        // The index must be found before removal, since it is gone afterwards; indexOf returns the
        // first match, the same element ArrayList.remove(Object) deletes.
        int index = this.indexOf(o);
        boolean removed = super.remove(o);
        if (removed) {
            notifyChange(ChangeType.REMOVE, index, Collections.singletonList((T) o));
        }
        return removed;
    }

    @Override
    public void clear() {
        // A copy is taken before clearing so the REMOVE change can still list every removed item,
        // reported from index 0.
        List<T> originItems = Collections.unmodifiableList(new ArrayList<>(this));
        super.clear();
        notifyChange(ChangeType.REMOVE, 0, originItems);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        boolean added = super.addAll(collection);
        if (added) {
            // Start index is worked out after the insert: adding 2 items to a list of 5 gives size
            // 7, so 7 - 2 = 5.
            notifyChange(ChangeType.ADD, size() - collection.size(),
                    Collections.unmodifiableCollection(collection));
        }
        return added;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            notifyChange(ChangeType.ADD, index, Collections.unmodifiableCollection(collection));
        }
        return added;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException("Oops... no yet implemented");
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException("Oops... no yet implemented");
    }

    @Override
    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<Change<T>> observer) {
        subject.observe(owner, observer);
    }

    public void notifyDataSetChanged() {
        // RESET with no elements asks observers to reload the whole list without any content
        // having changed.
        notifyChange(ChangeType.RESET, 0, Collections.unmodifiableCollection(Collections.emptyList()));
    }

    @Override
    public void reset(@Nullable Collection<T> elements) {
        // Null is treated as empty, so the list ends up cleared.
        if (elements == null) {
            elements = Collections.emptyList();
        }

        // Calling super skips the overridden clear and addAll, so only the single RESET below is
        // emitted.
        super.clear();
        super.addAll(elements);

        notifyChange(ChangeType.RESET, 0, Collections.unmodifiableCollection(elements));
    }

    /**
     * A refresh replaces the contents with one RESET; otherwise the new page is appended as one
     * ADD.
     */
    public void setData(boolean isRefresh, Collection<T> dataList) {
        if (isRefresh) {
            reset(dataList);
        } else {
            addAll(dataList);
        }
    }
}
