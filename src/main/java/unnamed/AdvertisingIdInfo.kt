/*
 * Pairs an advertising identifier with an integer tracking flag.
 */
package unnamed

class AdvertisingIdInfo(val advertisingId: String, val trackingFlag: Int)
