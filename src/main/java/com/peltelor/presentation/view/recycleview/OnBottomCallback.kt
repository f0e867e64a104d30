package com.peltelor.presentation.view.recycleview

/**
 * Told when a list is scrolled to its end.
 */
interface OnBottomCallback {
    fun onScrollBottom()
}
