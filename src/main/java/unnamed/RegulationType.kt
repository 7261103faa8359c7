package unnamed

/**
 * Regulations an application can follow.
 */
enum class RegulationType {
    /**
     * EU Based GDPR Law.
     */
    GDPR,
    /**
     * Other than defined regulations.
     */
    OTHER;
}
