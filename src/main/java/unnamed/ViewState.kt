package unnamed

/** A state that a screen shows; ValueHolder carries one value as such a state. */
interface ViewState
