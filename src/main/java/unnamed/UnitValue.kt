/*
 * A single shared object whose string form is "kotlin.Unit".
 */
package unnamed

public object UnitValue {

    override fun toString(): String = "kotlin.Unit"
}
