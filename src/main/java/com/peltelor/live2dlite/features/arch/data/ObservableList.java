/*
 * List contract that adds change notification through plain listeners or lifecycle-bound
 * observers, plus a reset that replaces the whole contents in one step.
 */
package com.peltelor.live2dlite.features.arch.data;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.Collection;
import java.util.List;

public interface ObservableList<T> extends List<T> {

    enum ChangeType {
        ADD, REMOVE, UPDATE, RESET, CLEAR
    }

    interface Listener<T> {
        void onChange(Change<T> change);
    }

    void addListener(Listener<T> listener);

    void removeListener(Listener<T> listener);

    void observe(LifecycleOwner owner, Observer<Change<T>> observer);

    void reset(Collection<T> elements);

    /**
     * index is where the affected run starts and elements are the items added, removed or written;
     * for RESET, elements holds the new contents, or nothing when only a reload is requested.
     */
    class Change<T> {
        public final ChangeType type;
        public final int index;
        public final Collection<T> elements;

        public Change(ChangeType type, int index, Collection<T> elements) {
            this.type = type;
            this.index = index;
            this.elements = elements;
        }
    }
}
