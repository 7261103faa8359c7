/*
 * Implements ServiceContract; the constructor ignores its module and keeps no state.
 */
package unnamed;

public final class ServiceFactory implements ServiceContract {
    public ServiceFactory(ServiceInput module) {
    }
}
