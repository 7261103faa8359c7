/*
 * Holds a read-only name and value string pair; toString prints both quoted.
 */
package unnamed

class DeviceAttribute(
    attrName: String,
    attrValue: String
) {
    val name: String = attrName
    val value: String = attrValue

    override fun toString(): String {
        return "DeviceAttribute(name='$name', value='$value')"
    }
}
