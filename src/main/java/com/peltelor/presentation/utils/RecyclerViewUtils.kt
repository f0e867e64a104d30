package com.peltelor.presentation.utils

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {

    /** The default animator without the cross-fade on item changes, so rebinding does not flash. */
    @JvmStatic
    fun createItemAnimator(): RecyclerView.ItemAnimator =
        DefaultItemAnimator().apply { supportsChangeAnimations = false }
}
