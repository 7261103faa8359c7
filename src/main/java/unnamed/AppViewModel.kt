package unnamed

/** The activity-wide view model of BaseActivity. */
class AppViewModel : BaseViewModel()
