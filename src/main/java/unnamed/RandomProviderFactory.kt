/*
 * Overrides createStrategy to return a new ThreadLocalRandomProvider on each call.
 */
package unnamed

public open class RandomProviderFactory : ThrowableSuppressionStrategy() {

    public override fun createStrategy(): kotlin.random.Random = ThreadLocalRandomProvider()

}
