/*
 * RequestResult that carries an integer error code and a message.
 */
package unnamed

class ErrorResult(val errorCode: Int, val errorMessage: String): RequestResult
