// Stand-in for StepView (com.shuhart.stepview, not served): shows its steps in a row, numbered, with the steps up to
// the current one marked as reached.
package com.shuhart.stepview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

open class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var steps: List<String> = emptyList()
    private var current = 0

    init {
        orientation = HORIZONTAL
    }

    fun setSteps(steps: List<String>) {
        this.steps = steps
        current = 0
        draw()
    }

    /** Moves to the step (clamped to the steps there are); there is no animation to run. */
    fun go(step: Int, animate: Boolean) {
        current = step.coerceIn(0, maxOf(0, steps.size - 1))
        draw()
    }

    private fun draw() {
        removeAllViews()
        steps.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = "${i + 1}\n$title"
                gravity = Gravity.CENTER
                isSelected = i == current
                isEnabled = i <= current
                setTypeface(null, if (i == current) Typeface.BOLD else Typeface.NORMAL)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
