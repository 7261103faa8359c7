package unnamed

import android.view.SurfaceHolder
import android.view.SurfaceView
import java.lang.reflect.Field

/**
 * Reads and replaces a SurfaceView's private state (its holder callbacks, holder, pixel format and requested size) by
 * reflection, so that its drawing can be redirected. initialize() looks the fields up; a field this platform
 * version lacks is reported by the is...Unavailable() checks.
 */
object SurfaceViewAccessor {
    private var callbacks: Field? = null
    private var holder: Field? = null
    private var format: Field? = null
    private var width: Field? = null
    private var height: Field? = null

    private fun field(vararg names: String): Field? {
        for (name in names) {
            try {
                return SurfaceView::class.java.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
            }
        }
        return null
    }

    @JvmStatic
    fun initialize() {
        callbacks = field("mCallbacks")
        holder = field("mSurfaceHolder")
        format = field("mRequestedFormat", "mFormat")
        width = field("mRequestedWidth")
        height = field("mRequestedHeight")
    }

    @JvmStatic fun isCallbacksUnavailable() = callbacks == null
    @JvmStatic fun isHolderUnavailable() = holder == null
    @JvmStatic fun isFormatUnavailable() = format == null
    @JvmStatic fun isWidthUnavailable() = width == null
    @JvmStatic fun isHeightUnavailable() = height == null

    /** A copy of the view's holder callbacks. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getCallbacks(view: SurfaceView): ArrayList<SurfaceHolder.Callback> =
        ArrayList(callbacks!!.get(view) as List<SurfaceHolder.Callback>)

    /** Replaces the view's holder callbacks by the given ones. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun setCallbacks(view: SurfaceView, newCallbacks: List<SurfaceHolder.Callback>) {
        val list = callbacks!!.get(view) as MutableList<SurfaceHolder.Callback>
        synchronized(list) {
            list.clear()
            list.addAll(newCallbacks)
        }
    }

    @JvmStatic fun getHolder(view: SurfaceView) = holder!!.get(view) as SurfaceHolder
    @JvmStatic fun setHolder(view: SurfaceView, newHolder: SurfaceHolder) = holder!!.set(view, newHolder)
    @JvmStatic fun getFormat(view: SurfaceView) = format!!.getInt(view)
    @JvmStatic fun getWidth(view: SurfaceView) = width!!.getInt(view)
    @JvmStatic fun getHeight(view: SurfaceView) = height!!.getInt(view)

    /** The size platforms before N kept in mWidth/mHeight; the view's own size where those fields are gone. */
    @JvmStatic fun getLegacyWidth(view: SurfaceView) = field("mWidth")?.getInt(view) ?: view.width
    @JvmStatic fun getLegacyHeight(view: SurfaceView) = field("mHeight")?.getInt(view) ?: view.height
}
