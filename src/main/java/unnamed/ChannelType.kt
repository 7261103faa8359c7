/*
 * Runtime-retained annotation whose companion holds the integer constants zero through three.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
internal annotation class ChannelType {
    companion object {
        val valueZero = 0
        val valueOne = 1
        val valueTwo = 2
        val valueThree = 3
    }
}
