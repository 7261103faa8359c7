/*
 * Enumerates four HTTP request methods: GET, POST, PUT and DELETE.
 */
package unnamed

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
