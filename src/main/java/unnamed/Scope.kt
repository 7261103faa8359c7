package unnamed

/** The root that a [UiComponent] builds its view in: Anko's AnkoContext, with the owner and its context. */
typealias Scope<T> = org.jetbrains.anko.AnkoContext<T>
