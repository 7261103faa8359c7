/*
 * A base type that holds the Action kind each subclass is built with.
 */
package unnamed

abstract class ActionBase(val actionType: Action)
