/*
 * Adds spacing, and optionally a coloured band, between RecyclerView items laid out in one
 * direction. It skips headerCount leading and footerCount trailing adapter positions. The setters
 * only store values, which are read at the next layout or draw pass. getItemOffsets reserves the
 * gaps, and onDraw, active only after setDividerColor creates dividerPaint, fills a dividerSize
 * band before each content view.
 */
package com.peltelor.presentation.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

class LinearSpacingItemDecoration(
    private val dividerSize: Int,
    private val includeEdge: Boolean,
    private val includeLast: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Both default to dividerSize until setEdgeSpacing replaces them; they size the gap before the
     * first and after the last content item.
     */
    private var leadingSpacing: Int = dividerSize
    private var trailingSpacing: Int = dividerSize
    private var headerCount: Int = 0
    private var footerCount: Int = 0
    private var orientation: Int = RecyclerView.VERTICAL
    private var dividerPaint: Paint? = null

    fun setEdgeSpacing(leadingSpacing: Int, trailingSpacing: Int) {
        this.leadingSpacing = leadingSpacing
        this.trailingSpacing = trailingSpacing
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun setHeaderFooterCount(headerCount: Int, footerCount: Int) {
        this.headerCount = headerCount
        this.footerCount = footerCount
    }

    fun setDividerColor(@ColorInt color: Int) {
        dividerPaint = Paint()
        dividerPaint!!.isAntiAlias = true
        dividerPaint!!.color = color
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Skips header positions, and also NO_POSITION (-1), since -1 is below headerCount
        // whenever headerCount is 0 or more.
        if (position <= headerCount - 1) {
            return
        }
        val totalCount = parent.adapter!!.itemCount
        // Only content items get offsets, and footers are excluded. Example: headerCount 1,
        // footerCount 1 and itemCount 5 make positions 1 to 3 content, with actualPosition 0 to 2.
        if (position + footerCount < totalCount) {
            val actualPosition = position - headerCount
            if (orientation == RecyclerView.VERTICAL) {
                // The first content item gets leadingSpacing only when includeEdge is set; later
                // items always get dividerSize on their leading side.
                if (includeEdge || actualPosition > 0) {
                    outRect.top = if (actualPosition == 0) leadingSpacing else dividerSize
                }
                // Only the last content item reaches this branch (position 3 in the example, as 3
                // + 1 == 4), and it always receives trailingSpacing.
                if (includeLast && position + footerCount == totalCount - 1) {
                    outRect.bottom =
                        if (position + footerCount == totalCount - 1) trailingSpacing else dividerSize
                }
            } else {
                if (includeEdge || actualPosition > 0) {
                    outRect.left = if (actualPosition == 0) leadingSpacing else dividerSize
                }
                if (includeLast && position + footerCount == totalCount - 1) {
                    outRect.right =
                        if (position + footerCount == totalCount - 1) trailingSpacing else dividerSize
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (dividerPaint == null) {
            return
        }
        // Only children on screen are visited. Each divider fills the dividerSize band just before
        // its view (above it, or left of it when horizontal), across the parent's padded width or
        // height.
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            var position = parent.getChildAdapterPosition(view)
            if (position <= headerCount - 1) {
                continue
            }
            // Shifting by footerCount makes the check below true for footers, and reaching one
            // ends the whole pass rather than just skipping this child.
            position += footerCount
            val totalCount = parent.adapter!!.itemCount
            if (position >= totalCount) {
                return
            }

            // Drawn dividers before this view
            val vertical = orientation == RecyclerView.VERTICAL
            // For a vertical list the band runs from view.top - dividerSize to view.top; a view at
            // top 120 with dividerSize 8 gets a band from 112 to 120.
            val left = if (vertical) parent.paddingLeft else view.left - dividerSize
            val right = if (vertical) parent.width - parent.paddingRight else view.left
            val top = if (vertical) view.top - dividerSize else parent.paddingTop
            val bottom = if (vertical) view.top else parent.height - parent.paddingBottom
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint!!)
        }
    }
}
