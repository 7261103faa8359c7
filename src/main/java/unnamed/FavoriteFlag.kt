package unnamed

/** The favourite state a dealer row sends back after a tap. */
class FavoriteFlag {
    var value: Boolean = false
}
