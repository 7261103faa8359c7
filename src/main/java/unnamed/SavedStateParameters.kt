package unnamed

import androidx.lifecycle.SavedStateHandle
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Custom implementation of ParametersHolder to handle SavedStateHandle specific parameters.
 *
 * This class extends the functionality of ParametersHolder to provide special handling
 * for SavedStateHandle instances, ensuring they are properly used when resolving dependencies.
 *
 * @property savedStateHandle The SavedStateHandle instance to be used for SavedStateHandle type.
 * @param values The list of additional parameter values.
 */
class SavedStateParameters internal constructor(
    private val savedStateHandle: SavedStateHandle,
    values: List<Any?>
) : ParametersHolder(values) {
    /**
     * The unchecked cast holds because that branch matches only the class of SavedStateHandle.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getOrNull(clazz: KClass<T>): T? {
        // A request for SavedStateHandle always returns the handle given at construction, whatever
        // values holds. Every other type falls through to the ParametersHolder lookup.
        return when (clazz) {
            Reflection.getOrCreateKotlinClass(SavedStateHandle::class.java) -> savedStateHandle as T
            else -> super.getOrNull(clazz)
        }
    }

    companion object SavedStateParametersFactory {
        /**
         * Creates a SavedStateParameters instance from an existing ParametersHolder.
         *
         * @param savedStateHandle The SavedStateHandle instance to be used for SavedStateHandle type.
         * @param parametersHolder The existing ParametersHolder containing additional parameters.
         * @return A new SavedStateParameters instance with values from the provided parametersHolder.
         */
        fun create(savedStateHandle: SavedStateHandle, parametersHolder: ParametersHolder): SavedStateParameters {
            // Takes parametersHolder.values() as the values. The handle is not stored among them;
            // it is served only through get.
            return SavedStateParameters(
                savedStateHandle,
                parametersHolder.values
            )
        }
    }
}
