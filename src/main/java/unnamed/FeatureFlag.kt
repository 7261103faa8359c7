/*
 * Holds a single on/off switch that is fixed at construction.
 */
package unnamed

class FeatureFlag(val enabled: Boolean)
