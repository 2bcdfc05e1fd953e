// The continuation base classes and debug probes are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.Result

object CoroutineIntrinsics {

    @JvmStatic
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    public fun <T> (suspend () -> T).createCoroutineUnintercepted(
        completion: Continuation<T>
    ): Continuation<Unit> {
        // Pass the probe's returned continuation, not completion, onward so a debugger agent that
        // substitutes its own continuation still sees this coroutine complete.
        val probeCompletion = probeCoroutineCreated(completion)
        // Compiled suspend lambdas extend BaseContinuationImpl and can build their own state
        // machine via create(). Any other suspend function object is wrapped in one of the classes
        // below.
        return if (this is BaseContinuationImpl)
            create(probeCompletion)
        else {
            val context = probeCompletion.context
            // RestrictedContinuationImpl is meant only for an empty context. Any other context
            // needs ContinuationImpl, so that intercepted() can find a dispatcher in it.
            if (context === EmptyCoroutineContext)
                NoReceiverCoroutine(probeCompletion as Continuation<Any?>, this)
            else
                InterceptedNoReceiverCoroutine(probeCompletion as Continuation<Any?>, context, this)
        }
    }

    /**
     * Only ContinuationImpl can look up and cache an interceptor. Any other continuation is
     * returned unchanged and resumes in the caller's thread.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() ?: this

    @JvmStatic
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
        receiver: R,
        completion: Continuation<T>
    ): Continuation<Unit> {
        // Same as the no-receiver overload, with the receiver passed to create() or stored in the
        // wrapper.
        val probeCompletion = probeCoroutineCreated(completion)
        return if (this is BaseContinuationImpl)
            create(receiver, probeCompletion)
        else {
            val context = probeCompletion.context
            if (context === EmptyCoroutineContext)
                ReceiverCoroutine(probeCompletion as Continuation<Any?>, this, receiver)
            else
                InterceptedReceiverCoroutine(probeCompletion as Continuation<Any?>, context, this, receiver)
        }
    }

    /**
     * Internal [Continuation] to start a coroutine that does not inherit any context.
     */
    private class NoReceiverCoroutine(
        completion: Continuation<Any?>,
        private val block: suspend () -> Any?
    ) : RestrictedContinuationImpl(completion) {
        /**
         * 0 = not started, 1 = block suspended and awaiting its result, 2 = finished. Any further
         * resume is an error.
         */
        private var state: Int = 0

        @Suppress("UNCHECKED_CAST")
        public override fun invokeSuspend(result: Result<Any?>): Any? =
            when (state) {
                // A failure passed to the very first resume is rethrown before the block runs, so
                // the block never starts. The block is invoked as Function1 because a suspend ()
                // -> T compiles to a function taking the continuation.
                0 -> {
                    state = 1
                    result.getOrThrow() // check for failure
                    (block as Function1<Continuation<Any?>, Any?>).invoke(this) // run the block, may return or suspend
                }

                // Reached only after the block returned COROUTINE_SUSPENDED and was later resumed.
                // The value or exception here is the block's final outcome and goes on to
                // completion.
                1 -> {
                    state = 2
                    result.getOrThrow() // process bottom-most result
                }

                else -> error("This coroutine had already completed")
            }

    }

    /**
     * Internal [Continuation] to start a coroutine that inherits context elements [context].
     */
    private class InterceptedNoReceiverCoroutine(
        completion: Continuation<Any?>,
        context: CoroutineContext,
        private val block: suspend () -> Any?
    ) : ContinuationImpl(completion, context) {
        /**
         * Same state machine as NoReceiverCoroutine, but keeps context so it can be intercepted.
         */
        private var state: Int = 0

        @Suppress("UNCHECKED_CAST")
        public override fun invokeSuspend(result: Result<Any?>): Any? =
            when (state) {
                0 -> {
                    state = 1
                    result.getOrThrow() // check for failure
                    (block as Function1<Continuation<Any?>, Any?>).invoke(this) // run the block, may return or suspend
                }

                1 -> {
                    state = 2
                    result.getOrThrow() // process bottom-most result
                }

                else -> error("This coroutine had already completed")
            }

    }

    /**
     * Internal [Continuation] to start a coroutine that does not inherit any context.
     */
    private class ReceiverCoroutine<R>(
        completion: Continuation<Any?>,
        private val block: suspend R.() -> Any?,
        private val receiver: R
    ) : RestrictedContinuationImpl(completion) {
        private var state: Int = 0

        @Suppress("UNCHECKED_CAST")
        public override fun invokeSuspend(result: Result<Any?>): Any? =
            when (state) {
                // Compiled suspend R.() -> T takes the receiver first and the continuation last.
                0 -> {
                    state = 1
                    result.getOrThrow() // check for failure
                    (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this) // run the block, may return or suspend
                }

                1 -> {
                    state = 2
                    result.getOrThrow() // process bottom-most result
                }

                else -> error("This coroutine had already completed")
            }
    }

    /**
     * Internal [Continuation] to start a coroutine that inherits context elements [context].
     */
    private class InterceptedReceiverCoroutine<R>(
        completion: Continuation<Any?>,
        context: CoroutineContext,
        private val block: suspend R.() -> Any?,
        private val receiver: R
    ) : ContinuationImpl(completion, context) {
        /**
         * Same state machine as ReceiverCoroutine, but keeps context so it can be intercepted.
         */
        private var state: Int = 0

        @Suppress("UNCHECKED_CAST")
        public override fun invokeSuspend(result: Result<Any?>): Any? =
            when (state) {
                0 -> {
                    state = 1
                    result.getOrThrow() // check for failure
                    (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this) // run the block, may return or suspend
                }

                1 -> {
                    state = 2
                    result.getOrThrow() // process bottom-most result
                }

                else -> error("This coroutine had already completed")
            }
    }
}
