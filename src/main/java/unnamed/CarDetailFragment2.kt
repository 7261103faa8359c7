package unnamed

/** The car detail screen (tabs for highlight, gallery, specification, accessories) under the name the car container uses. */
typealias CarDetailFragment2 = CarDetailActivity

/** The car detail's accessories tab under the name the detail screen uses. */
typealias AccessoriesFragment = AccessoryListFragment
