/*
 * Four access levels, with ordinals running from 0 for PUBLIC to 3 for PRIVATE.
 */
package unnamed

/**
 * Визибелити уровни.
 */
enum class Visibility
{
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}
