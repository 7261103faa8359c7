/*
 * A frame knows its trace element and its caller; null ends the chain.
 */
package unnamed

interface StackFrame {

    fun getCallerFrame(): StackFrame?

    fun getStackTraceElement(): StackTraceElement

}
