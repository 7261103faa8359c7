package unnamed

/**
 * Adds no members to JobNode; it only provides an abstract supertype.
 */
abstract class AbstractBase : JobNode()
