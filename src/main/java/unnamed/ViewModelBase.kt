package unnamed

/** The view models' base under its other name. */
typealias ViewModelBase = BaseViewModel
