package unnamed

/** What the VIN request screen's presenter is built with. */
class PresenterDependencies {
    companion object {
        fun get() = PresenterDependencies()
    }
}

/** The VIN request screen's presenter; the screen itself drives its view model. */
class VinRequestPresenter(private val dependencies: PresenterDependencies)
