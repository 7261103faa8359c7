package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.internal.resumeCancellableWith as servedResumeCancellableWith

/*
 * The names under which the kotlinx.coroutines and Kotlin stdlib copies of this package reach their bases: a sibling
 * copy that does the same work under another name, or the served library's public API. Only what those copies use.
 */

// ParamBuffer.kt (ThreadContext.kt's state for several elements) restores each entry with the value it stored.
@Suppress("UNCHECKED_CAST")
fun <S> ThreadContextElement<S>.store(context: CoroutineContext, oldState: Any?) =
    restoreThreadContext(context, oldState as S)

// The system properties read by DebugFlags.kt; a property the security manager hides reads as unset.
object SystemProps {
    fun getProperty(name: String): String? =
        try { System.getProperty(name) } catch (e: SecurityException) { null }

    fun getBooleanProperty(name: String, defaultValue: Boolean): Boolean =
        getProperty(name)?.toBoolean() ?: defaultValue
}

// The flags of DebugFlags.kt as its callers read them.
object DebugFlags {
    val ASSERTIONS_ENABLED: Boolean get() = unnamed.ASSERTIONS_ENABLED
}

// Consensus.kt's "no decision yet" marker (DecisionSentinels.NO_DECISION) and its order among operations (opSize).
val DecisionSentinels.noDecision: Any get() = NO_DECISION
val Consensus<*>.sequenceNumber: Long get() = opSize

// Class name and identity hash in the text of handlers and items.
fun Any.getSimpleClassName(): String = this::class.java.simpleName
fun Any.getIdentityHash(): String = Integer.toHexString(System.identityHashCode(this))
@JvmName("simpleClassNameOf")
fun getSimpleClassName(o: Any): String = o.getSimpleClassName()
@JvmName("identityHashOf")
fun getIdentityHash(o: Any): String = o.getIdentityHash()

// The last resort for an exception no CoroutineExceptionHandler took: GlobalExceptionHandler.kt.
internal fun _handleCoroutineException(context: CoroutineContext, exception: Throwable) = handle(context, exception)

// Resuming through the dispatcher with cancellation checks (served kotlinx-coroutines).
@OptIn(InternalCoroutinesApi::class)
fun <T> Continuation<T>.resumeCancellableWith(result: Result<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) =
    servedResumeCancellableWith(result, onCancellation)

object RandomUtils {
    // The upper bitCount bits of value; 0 when bitCount is 0.
    fun takeUpperBits(value: Int, bitCount: Int): Int = value.ushr(32 - bitCount) and (-bitCount).shr(31)
}

// NaturalOrderComparator.kt reverses to the natural order reversed, ReverseNaturalComparator.kt (its Comparable<Any?>
// is the same comparison).
@Suppress("UNCHECKED_CAST")
internal val ReverseOrderComparator: Comparator<Comparable<Any>>
    get() = ReverseNaturalComparator as Comparator<Comparable<Any>>

// The value of a SynchronizedLazy that has not run its initializer yet, and the continuation InterceptedContinuation
// stores once it has released its intercepted one (a continuation that is never resumed, as the stdlib's own).
internal object Uninitialized : kotlin.coroutines.Continuation<Any?> {
    override val context: kotlin.coroutines.CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: kotlin.Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}

// A cancel handler: called with the cause of the cancellation, null when there was none.
abstract class AbstractUiBase : (Throwable?) -> Unit {
    abstract fun onError(cause: Throwable?)
    override fun invoke(cause: Throwable?) = onError(cause)
}

// A reading of a TimeSource.
interface TimeMark

// A source of nanosecond readings (SystemNanoClock.kt).
abstract class NanoClock {
    abstract fun nanoTime(): Long
}

// The context a task runs in when nothing says otherwise: a task that does not block, with nothing to do after it.
object RefreshableDefaults {
    val instance: Refreshable = object : Refreshable {
        override val count: Int get() = 0
        override fun refresh() {}
    }
}

// Durations and their units: the served kotlin.time types. A raw duration is the value shifted left by one, its low
// bit the unit (0 nanoseconds, 1 milliseconds).
typealias Duration = kotlin.time.Duration

object DurationCore {
    fun fromRaw(rawValue: Long): Duration =
        (rawValue shr 1).toDuration(if (rawValue and 1L == 0L) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS)
}

// --- part coa (job tree) ---
// The handle of a child in its parent job is ErrorHandler.kt (CancellableJob2.kt's attach; NonDisposableHandle.kt and
// ResumeOnCancelHandler.kt are such handles), and the job's node lists print themselves in debug mode
// (ActiveNodeList.kt, DebuggableWrapper.kt).
typealias ChildHandle = ErrorHandler
val DebugFlags.debug: Boolean get() = DEBUG
// part koin: the rx source LiveDataExtensions.kt (kotlinx-coroutines-rx2's openSubscription) subscribes to: RxJava 2's.
typealias Observable<T> = io.reactivex.Observable<T>
// part cob: the assertions switch as DispatchedKt.kt calls it and as DispatchedContinuationKt.kt and
// ThreadEventLoop.kt read it from DebugFlags.
fun assertionsEnabled(): Boolean = ASSERTIONS_ENABLED
val DebugFlags.assertionsEnabled: Boolean get() = ASSERTIONS_ENABLED

// part cob: where AppSingletons.kt (the copy of Dispatchers) takes its default and IO dispatchers from: the factory of the
// default one gives DefaultDispatcher.kt (the default scheduler), the registry's instance is that scheduler, and its
// dispatcher() is the scheduler's IO dispatcher.
internal object DispatcherFactory {
    fun create(): CoroutineDispatcher = DefaultDispatcher
}
internal object SchedulerRegistry {
    val instance: DefaultDispatcher get() = DefaultDispatcher
}
internal fun DefaultDispatcher.dispatcher(): CoroutineDispatcher = ioDispatcher
