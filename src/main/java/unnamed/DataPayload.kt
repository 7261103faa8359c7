package unnamed

/**
 * Carries one string as a Payload. Nothing here parses or checks its content.
 */
class DataPayload(val data: String): Payload
