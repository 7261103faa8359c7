/*
 * Wraps a response as one raw string, exposed read-only through responseString.
 */
package unnamed

class ApiResponse(
        val responseString: String
)
