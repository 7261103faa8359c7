/*
 * Declares an open subclass of SequenceUtils that adds no members.
 */
package unnamed

public open class ExtendedBaseHolder() : SequenceUtils()
