package id.co.sellara.mitsubishimotors.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows its picture clipped to the largest circle that fits its bounds.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    /** A ring of this width (px) and colour is drawn round the picture; 0 draws none. */
    var borderWidth: Int = 0
        set(value) { field = value; invalidate() }
    var borderColor: Int = android.graphics.Color.WHITE
        set(value) { field = value; invalidate() }
    private val borderPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.STROKE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clip.reset()
        clip.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
        if (borderWidth > 0) {
            borderPaint.strokeWidth = borderWidth.toFloat()
            borderPaint.color = borderColor
            canvas.drawCircle(width / 2f, height / 2f, (minOf(width, height) - borderWidth) / 2f, borderPaint)
        }
    }
}
