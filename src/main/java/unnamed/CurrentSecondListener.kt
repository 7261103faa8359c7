/*
 * Callback interface taking one Float seconds value per call.
 */
package unnamed

interface CurrentSecondListener {
    fun onCurrentSecond(second: Float)
}
