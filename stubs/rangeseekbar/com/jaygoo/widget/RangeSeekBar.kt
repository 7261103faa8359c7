// Stand-in for RangeSeekBar (com.jaygoo.widget, not served), single thumb: a bar from 0 to 100 with a thumb that the
// user drags or the code sets, a text above the thumb with its value in the given formats, and a listener told of the
// changes and of the drags.
package com.jaygoo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.text.DecimalFormat

open class RangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val minValue = 0f
    private val maxValue = 100f
    val leftSeekBar = SeekBar()
    private var listener: OnRangeChangedListener? = null
    private var decimalFormat = DecimalFormat("0.00")
    private var stringFormat = "%s"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.scaledDensity }
    private val thumbRadius = 10 * resources.displayMetrics.density

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    fun setIndicatorTextDecimalFormat(format: String) {
        decimalFormat = DecimalFormat(format)
        invalidate()
    }

    fun setIndicatorTextStringFormat(format: String) {
        stringFormat = format
        invalidate()
    }

    fun setProgress(value: Float) = moveTo(value, false)

    private fun moveTo(value: Float, fromUser: Boolean) {
        leftSeekBar.progress = value.coerceIn(minValue, maxValue)
        listener?.onRangeChanged(this, leftSeekBar.progress, maxValue, fromUser)
        invalidate()
    }

    private fun valueAt(x: Float): Float {
        val track = (width - 2 * thumbRadius).coerceAtLeast(1f)
        return minValue + (x - thumbRadius) / track * (maxValue - minValue)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, true)
                moveTo(valueAt(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> moveTo(valueAt(event.x), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(valueAt(event.x), true)
                listener?.onStopTrackingTouch(this, true)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height - thumbRadius - paddingBottom
        val track = width - 2 * thumbRadius
        val x = thumbRadius + track * (leftSeekBar.progress - minValue) / (maxValue - minValue)
        paint.color = Color.LTGRAY
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, paint)
        paint.color = Color.DKGRAY
        canvas.drawLine(thumbRadius, y, x, y, paint)
        canvas.drawCircle(x, y, thumbRadius, paint)
        val label = String.format(stringFormat, decimalFormat.format(leftSeekBar.progress))
        canvas.drawText(label, x - paint.measureText(label) / 2, y - 2 * thumbRadius, paint)
    }
}
