/*
 * LiveData whose publish works from any thread: setValue delivers at once on the main thread,
 * while postValue queues the value for the main thread.
 */
package com.peltelor.presentation.components

import androidx.lifecycle.LiveData

class PublishSubject<T> : LiveData<T?>() {
    fun publish(value: T) {
        if (L.isOnMainThread()) {
            setValue(value)
        } else {
            postValue(value)
        }
    }

    override fun onActive() {
        super.onActive()
    }

    override fun onInactive() {
        super.onInactive()
    }
}
