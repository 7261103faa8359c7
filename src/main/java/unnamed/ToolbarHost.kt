package unnamed

/** An activity whose toolbar title its fragments set. A host leaves out the forms it has no use for. */
interface ToolbarHost {
    fun setToolbarTitle(title: String) {}

    fun commitTransaction(postCommitCallback: Int) {}

    fun setToolbarTitleRes(titleRes: Int) {}

    fun setToolbarTitle(titleRes: Int) = setToolbarTitleRes(titleRes)

    fun setTitleRes(resId: Int) {}

    fun setTitle(title: String) {}

    fun setToolbarIcon(icon: Int) {}

    fun setMenuRes(menuRes: Int) {}

    fun setTrackingScreen(screen: String) {}

    fun setToolbarTheme(theme: AppThemesEnum) {}

    fun applyToolbarTitle(title: String) {}

    fun onStateChanged(state: Int) {}

    fun onInsetsChanged(bottomInset: Int) {}
}

/** The toolbar host under the name the feed and notification screens use. */
typealias Itoolbar = ToolbarHost

/** Toolbar colour schemes a screen can ask its host for. */
enum class AppThemesEnum { Tonal_Day }

/** Sets the host's toolbar title when the host is a ToolbarHost; [show] keeps the title shown. */
fun androidx.fragment.app.Fragment.setToolbarTitle(title: String, show: Boolean = true) {
    (activity as? ToolbarHost)?.setToolbarTitle(title)
}
