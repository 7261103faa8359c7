package unnamed

import android.view.View
import android.widget.PopupWindow
import java.lang.ref.WeakReference

/**
 * Finds the PopupWindow behind a popup's root view and the view it is anchored to (framework fields, by reflection).
 */
object PopupWindowUtils {
    /** The PopupWindow whose decor view (PopupWindow$PopupDecorView, an inner class) is rootView, or null. */
    @JvmStatic
    fun getPopupWindow(rootView: View): PopupWindow? {
        var type: Class<*>? = rootView.javaClass
        while (type != null && type != View::class.java) {
            for (field in type.declaredFields) {
                if (field.name.startsWith("this$") && PopupWindow::class.java.isAssignableFrom(field.type)) {
                    field.isAccessible = true
                    return field.get(rootView) as PopupWindow?
                }
            }
            type = type.superclass
        }
        return null
    }

    /** The view the popup was shown as a drop-down of (PopupWindow.mAnchor), or null. */
    @JvmStatic
    fun getAnchorView(popupWindow: PopupWindow): View? {
        val field = PopupWindow::class.java.getDeclaredField("mAnchor")
        field.isAccessible = true
        return (field.get(popupWindow) as WeakReference<*>?)?.get() as View?
    }
}
