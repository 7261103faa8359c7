/*
 * Extends CancellableJob2 with a required read-only CancellationException property that
 * implementers must supply.
 */
package unnamed

import java.util.concurrent.CancellationException

public interface CancellableJob : CancellableJob2 {
    public abstract val cancellationException: CancellationException
}
