/*
 * Paints a filled background with an outline inside the drawable's bounds. It draws a circle when
 * shape is 1 and the bounds are square, and a rounded rectangle otherwise. Each shape takes two
 * passes with the inherited paint, fill first and stroke on top, and uses only the bounds' width
 * and height measured from the canvas origin.
 */
package com.message.presentation.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorInt
import com.peltelor.presentation.view.PaintDrawable

class BgTextDrawable(
    var shape: Int,
    var strokeWidth: Int,
    @ColorInt var strokeColor: Int,
    var fillColor: Int,
    var cornerRadius: Float
) : PaintDrawable() {

    override fun draw(canvas: Canvas) {
        val height: Int = bounds.height()
        val width: Int = bounds.width()
        if (shape == 1 && width == height) {
            // The same paint serves both passes, so colour and style are set before each one.
            paint.color = fillColor
            paint.style = Paint.Style.FILL
            canvas.drawCircle((width / 2.0f), (height / 2.0f), width / 2.0f, paint)
            paint.color = strokeColor
            paint.strokeWidth = strokeWidth.toFloat()
            paint.style = Paint.Style.STROKE
            // The radius is cut by half the stroke so the centred stroke ends at the edge: width
            // 40 and stroke 4 give radius 18 and an outer edge at 20.
            canvas.drawCircle(width / 2.0f, height / 2.0f, (width - strokeWidth) / 2.0f, paint)
        } else {
            paint.color = fillColor
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(
                RectF(0.0f, 0.0f, width.toFloat(), height.toFloat()),
                cornerRadius,
                cornerRadius,
                paint
            )
            paint.color = strokeColor
            paint.strokeWidth = strokeWidth.toFloat()
            paint.style = Paint.Style.STROKE

            // The rectangle is inset by half the stroke and then widened by 3 on each side; with
            // stroke 4 and width 100 it runs from -1 to 101.
            canvas.drawRoundRect(RectF(
                strokeWidth / 2.0f - 3,
                strokeWidth / 2.0f - 3,
                width - strokeWidth / 2.0f + 3,
                height - strokeWidth / 2.0f + 3),
                cornerRadius, cornerRadius, paint)
        }
    }
}
