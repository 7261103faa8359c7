/*
 * Enumerates two render modes, HTML and NATIVE, with no extra state.
 */
package unnamed

enum class RenderMode {
    HTML,
    NATIVE;
}
