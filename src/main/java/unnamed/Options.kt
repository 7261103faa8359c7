/*
 * Mutable data class holding three boolean flags, all false by default.
 */
package unnamed

data class Options(var isCreatedAtStart: Boolean = false, var override: Boolean = false,
                                     var isExtraDefinition: Boolean = false) {

    /**
     * This produces the same format the data class would generate, listing each flag by name.
     */
    override fun toString(): String {
        return "Options(isCreatedAtStart=$isCreatedAtStart, override=$override, isExtraDefinition=$isExtraDefinition)"
    }
}
