package unnamed

/** The car detail's accessories tab under the name the detail screen uses. */
typealias AccessoriesFragment = AccessoryListFragment
