/*
 * Wraps a full-width Button in a FrameLayout and lays a centred ProgressBar over it when needed.
 * showLoading creates the spinner if it is missing, blanks the button and blocks clicks.
 * hideLoading hides the spinner and puts back the text last passed to setButtonText. As a result,
 * text set directly on button is replaced when loading ends.
 */
package id.co.sellara.mitsubishimotors.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A button with a spinner over it: while loading, the spinner shows and the button takes no
 * clicks.
 */
class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val button: Button = Button(context)
    private var spinner: ProgressBar? = null
    /**
     * The word that hideLoading restores. showLoading clears the button's own text, so this copy
     * is the only one kept.
     */
    private var buttonText: CharSequence = ""

    var buttonTextSize: Float
        get() = button.textSize
        @JvmName("changeButtonTextSize") set(value) = setButtonTextSize(value)

    /**
     * Setting a string resource id puts its text on the button through setButtonText, so that text
     * is also what hideLoading restores.
     */
    var buttonTextResource: Int = 0
        set(value) {
            field = value
            setButtonText(context.getString(value))
        }

    init {
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The layout's android:text is the button's word.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0)?.let(::setButtonText); recycle() }
    }

    fun initialize() = initSpinner()

    fun initSpinner() {
        // Keeps a second spinner from being added, since showLoading calls this every time it
        // runs.
        if (spinner != null) return
        spinner = ProgressBar(context).apply { visibility = View.GONE }
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setButtonText(text: CharSequence) {
        buttonText = text
        button.text = text
    }

    fun setButtonTextSize(size: Float) {
        button.textSize = size
    }

    fun setButtonOnClickListener(listener: (View) -> Unit) {
        button.setOnClickListener { listener(it) }
    }

    fun withButton(block: Button.() -> Unit) {
        button.block()
    }

    fun showLoading() {
        initSpinner()
        button.isClickable = false
        button.text = ""
        spinner?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        spinner?.visibility = View.GONE
        button.text = buttonText
        button.isClickable = true
    }

    fun startLoading() = showLoading()

    fun stopLoading() = hideLoading()
}
