package unnamed

/** Which screen a NavigatorActivity shows next: a fragment tag, with the data and id it opens with. */
data class NavigationEvent(val tag: String, val data: Any? = null, val id: String? = null) {
    /** The data as the arguments of the fragment it opens. */
    val args: android.os.Bundle? get() = data as? android.os.Bundle
}
