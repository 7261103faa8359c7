// Stand-in for Anko's AnkoContext/AnkoComponent/UI (org.jetbrains.anko, not served by the registry): the view DSL's root
// that holds the one view built in it, and hands it to an Activity as its content view where asked.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

@DslMarker
@Target(AnnotationTarget.TYPE)
annotation class AnkoViewDslMarker

class AnkoException(message: String = "") : RuntimeException(message)

interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) = throw UnsupportedOperationException()
    override fun removeView(view: View) = throw UnsupportedOperationException()

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
            AnkoContextImpl(ctx, ctx, setContentView)

        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw AnkoException("$this can't have more than one child")
        myView = view
        // Only a direct Activity gets the content view in this stub; Anko unwraps a ContextWrapper
        // to its base context to find one, so a wrapped Activity throws here but works with Anko.
        if (setContentView) (ctx as? Activity)?.setContentView(view)
            ?: throw IllegalStateException("$ctx is not an Activity, can't set content view")
    }
}

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContextImpl(activity, activity, true))

inline fun Context.UI(init: AnkoContext<Context>.() -> Unit): AnkoContext<Context> =
    AnkoContextImpl(this, this, false).apply(init)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<T>(id) as T
inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id) as T
