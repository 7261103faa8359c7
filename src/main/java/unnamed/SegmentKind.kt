/*
 * Lists segment kinds. Only one constant, SEGMENT, is defined.
 */
package unnamed

enum class SegmentKind {
    SEGMENT
}
