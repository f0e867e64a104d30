/*
 * The receiver turns every connectivity broadcast into a refreshNetworkState call. That call reads
 * the live state and emits only when it differs from the last one kept, so repeated broadcasts
 * with the same state emit nothing. Without a context or ConnectivityManager, the state reads as
 * unavailable.
 */
package com.peltelor.presentation.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Follows the connectivity state; changeEvent gets (1, message) when the network comes back and
 * (0, message) when it is lost.
 */
class NetworkComponent : AbsComponent() {
    val changeEvent = EventSubject<Pair<Int?, String>>()
    private var context: Context? = null
    /**
     * The last state emitted; the value set here is replaced in onAttach.
     */
    private var available = true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshNetworkState()
        }
    }

    override fun onAttach(context: Context?) {
        this.context = context?.applicationContext
        // It is read before the receiver registers, so a broadcast that reports the unchanged
        // state emits nothing.
        available = readAvailable()
        this.context?.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun release() {
        context?.unregisterReceiver(receiver)
    }

    /**
     * Reads the live state, not the stored field.
     */
    fun isAvailable(): Boolean = readAvailable()

    fun isNetOff(): Boolean = !isAvailable()

    fun refreshNetworkState() {
        val now = readAvailable()
        if (now == available) return
        available = now
        changeEvent.onNext(if (now) Pair(1, "网络已连接") else Pair(0, "网络已断开"))
    }

    @Suppress("DEPRECATION")
    private fun readAvailable(): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // False when no network is active or the active one is not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
