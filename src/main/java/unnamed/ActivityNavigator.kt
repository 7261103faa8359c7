package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.AnkoInternals

/**
 * Starting screens by class with extras (`startActivity(ctx, X::class.java, arrayOf("key" to value))`) and adding
 * DSL-built views to their parent: the view DSL's internals under the names the screens call.
 */
object ActivityNavigator {

    fun getContext(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun contextOf(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun wrapContext(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun <T : View> addView(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)

    /** A view built for an activity becomes its content. */
    fun addView(activity: Activity, view: View) = activity.setContentView(view)

    fun <T : View> addChild(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)

    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>> = emptyArray()): Intent =
        AnkoInternals.createIntent(ctx, clazz, params)

    fun <T> newIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>> = emptyArray()): Intent =
        createIntent(ctx, clazz, params)

    fun startActivity(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>> = emptyArray()) {
        val intent = createIntent(ctx, clazz, params)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    fun start(ctx: Context, clazz: Class<out Activity>, vararg params: Pair<String, Any?>) =
        startActivity(ctx, clazz, params)

    fun launchActivity(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>> = emptyArray()) =
        startActivity(ctx, clazz, params)

    fun openActivity(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>> = emptyArray()) =
        startActivity(ctx, clazz, params)

    fun navigate(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>> = emptyArray()) =
        startActivity(ctx, clazz, params)

    /** Makes the DSL-built view the activity's content. */
    fun setContentView(activity: Activity, view: View) = activity.setContentView(view)

    fun attachTo(activity: Activity, view: View) = activity.setContentView(view)
}

/** The same helpers under the name some screens use. */
typealias IntentHelper = ActivityNavigator
