/*
 * Watches a list's scrolling and reports reaching its end. The report can be switched off with
 * setEnabled.
 */
package com.peltelor.presentation.view.recycleview

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls callback.onScrollBottom whenever a scroll towards the end reaches it, while enabled.
 */
class OnBottomListener(
    private val recyclerView: RecyclerView,
    private val callback: OnBottomCallback
) : RecyclerView.OnScrollListener() {

    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!enabled) return
        // Only forward movement counts, and a downward move takes precedence. The check uses the
        // list given to the constructor, not the scrolled one passed in.
        val atEnd = when {
            dy > 0 -> !this.recyclerView.canScrollVertically(1)
            dx > 0 -> !this.recyclerView.canScrollHorizontally(1)
            else -> false
        }
        if (atEnd) callback.onScrollBottom()
    }
}
