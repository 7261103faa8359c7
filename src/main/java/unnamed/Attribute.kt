package unnamed

/**
 * Represents an attribute.
 *
 * @property name The name of the attribute.
 * @property value The value of the attribute.
 * @property attributeType The type of the attribute.
 */
internal data class Attribute(
    val name: String,
    val value: Any,
    val attributeType: PayloadCategory,
)
