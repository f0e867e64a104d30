/*
 * Holds observer lambdas and fans values out to them. onNext posts one handler task per observer,
 * so delivery happens later on the handler's thread, the main looper by default, in registration
 * order. When registered on a Lifecycle, it drops all observers on destroy.
 */
package com.peltelor.presentation.components

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Delivers values to registered observers on the handler's thread.
 */
class EventSubject<T> : LifecycleObserver {
    private val observers: ArrayList<(T) -> Unit> = ArrayList()
    var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * The list is iterated on the caller's thread, and each posted task captures t.
     */
    fun onNext(t: T) {
        for (f in observers) {
            handler.post {
                f.invoke(t)
            }
        }
    }

    fun addObserver(f: (T)->Unit) {
        // contains uses equals, so only the same lambda instance is rejected as a duplicate.
        if (observers.contains(f)) {
            return
        } else{
            observers.add(f)
        }

    }

    fun removeObserver(f: (T)->Unit) {
        observers.remove(f)
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        observers.clear()
    }
}
