package unnamed

/**
 * Indicate that bean definition is viewModel definition
 */
internal fun zb<*>.setIsViewModel() {
    // Readers must look up the same "isViewModel" key.
    e().a("isViewModel", true)
}
