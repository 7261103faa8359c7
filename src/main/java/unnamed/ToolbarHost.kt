package unnamed

/** An activity whose toolbar title its fragments set. A host leaves out the forms it has no use for. */
interface ToolbarHost {
    fun setToolbarTitle(title: String) {}

    fun setToolbarTitleRes(titleRes: Int) {}

    fun setToolbarTitle(titleRes: Int) = setToolbarTitleRes(titleRes)

    fun setTitleRes(resId: Int) {}

    fun setTitle(title: String) {}

    fun setToolbarIcon(icon: Int) {}

    fun setMenuRes(menuRes: Int) {}

    fun setTrackingScreen(screen: String) {}
}

/** The toolbar host under the name the feed and notification screens use. */
typealias Itoolbar = ToolbarHost
