/*
 * Describes a callable member: its parameters, return and type parameters, visibility and
 * modifiers. It can be invoked with positional arguments through call or with a map of arguments
 * through callBy.
 */
package unnamed

import kotlin.reflect.KType
import kotlin.reflect.KVisibility

public interface Invocable<out R> : AnnotationProvider {

    public val parameters: List<Any>

    public val returnType: KType

    public val typeParameters: List<Any>

    public val visibility: KVisibility?

    public val isAbstract: Boolean

    public val isFinal: Boolean

    public val isOpen: Boolean

    public val isSuspend: Boolean

    public fun call(vararg args: Any?): R

    public fun callBy(args: Map<Any, Any?>): R
}
