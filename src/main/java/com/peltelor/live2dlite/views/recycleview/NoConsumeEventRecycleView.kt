package com.peltelor.live2dlite.views.recycleview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that never intercepts touch events, leaving them to its children.
 */
class NoConsumeEventRecycleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Returning false means the list never takes a gesture away from a child, even after it turns
     * into a scroll.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
