/*
 * Pairs a string key with an array of string values.
 */
package unnamed

class NamedValues(val key: String, val values: Array<String>)
