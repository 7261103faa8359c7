package unnamed

/**
 * Carries one string as a RequestResult. Nothing here parses or checks its content.
 */
class DataPayload(val data: String): RequestResult
