/*
 * Wraps one ConnectivityStatus, fixed at construction, as a read-only property.
 */
package unnamed

class ConfigHolder(val config: ConnectivityStatus)
