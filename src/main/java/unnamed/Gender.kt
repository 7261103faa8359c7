/*
 * Lists three gender values: male, female and other.
 */
package unnamed

enum class Gender {
    MALE,
    FEMALE,
    OTHER
}
