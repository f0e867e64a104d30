package com.peltelor.presentation.feature.message

import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * Holds the count of unread notices the user has not opened yet.
 */
class IMNotifyManager private constructor() {

    private val unreadSubject = UnreadSubject()

    companion object {
        private val instance = IMNotifyManager()

        @JvmStatic
        fun getInstance(): IMNotifyManager = instance

        @JvmStatic
        fun getUnreadSubject(): UnreadSubject = instance.unreadSubject
    }

    /** Forgets the count, e.g. on logout. */
    fun reset() {
        unreadSubject.setCount(0)
    }

    class UnreadSubject : LiveData<Int>(0) {

        fun setCount(count: Int) {
            if (Looper.myLooper() == Looper.getMainLooper()) value = count else postValue(count)
        }

        /** One notice was read; the count does not go below 0. */
        fun decrementUnreadCount() {
            setCount(maxOf(0, (value ?: 0) - 1))
        }
    }
}
