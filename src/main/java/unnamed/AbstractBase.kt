/*
 * Abstract JobNode subclass with no members; the suppression quiets exposed-superclass warnings.
 */
@file:Suppress("EXPOSED_SUPER_CLASS")
package unnamed

abstract class AbstractBase : JobNode()
