package unnamed

public class ModuleBuilder(
    val isCreatedAtStart: Boolean,
    val isOverride: Boolean
) {

    public val valueProvider : DiagnosticReason = DefaultJustificationProvider.create()
    public val valueProviders : ArrayList<DiagnosticReason> = ArrayList()
    public val definitions : HashSet<DiagnosticContext<*>> = HashSet()
    internal var loaded : Boolean = false

    public fun createOptions(
        isOverride: Boolean,
        isCreatedAtStart: Boolean = false
    ): Options {
        // Flags are OR-ed, so a module-level true wins: isOverride true here and false in the call
        // still gives an overriding Options.
        return Options(
            this.isCreatedAtStart || isCreatedAtStart,
            this.isOverride || isOverride
        )
    }
}
