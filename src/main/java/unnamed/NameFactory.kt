/*
 * Wraps a raw name string in a new StringValue, with no validation.
 */
package unnamed

object NameFactory {
    @JvmStatic
    fun create(name: String): StringValue {
        return StringValue(name)
    }
}
