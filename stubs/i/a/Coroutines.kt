// Replacement for kotlinx.coroutines internals that the app reaches under their shrunk names: the
// coroutine classes, completion states and helpers that kotlinx.coroutines keeps internal or private.
// Only the members the app calls; the real work is handed on to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package i.a

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.handleCoroutineExceptionImpl
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.recoverResult
import kotlinx.coroutines.unboxState
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/** AbstractCoroutine: the parent job is attached by [M], not by the constructor. */
abstract class b<in T>(private val parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<T>(parentContext, false, active) {

    /** Attaches this coroutine to the parent job of its context. */
    fun M() = initParentJob(parentContext[Job])

    /** Completes with [state] unless already completing; false while it waits for its children. */
    fun v(state: Any?, mode: Int): Boolean =
        makeCompletingOnce(if (state is i_2) CompletedExceptionally(state.a, state.handled) else state) !== COMPLETING_WAITING_CHILDREN

    /** The current state, a failure given as [i_2]. */
    fun p(): Any? = state.let { if (it is CompletedExceptionally) i_2(it.cause, it.handled, 0) else it }
}

/** CompletedExceptionally, built in the form of its default-argument constructor ([mask] 2: handled left false). */
class i_2(@JvmField val a: Throwable, handled: Boolean, mask: Int) {
    @JvmField
    val handled = handled && mask and 2 == 0
}

/** DispatchedCoroutine: [_decision] is 0 undecided, 1 suspended, 2 resumed. */
class w<in T>(context: CoroutineContext, uCont: Continuation<T>) : i.a.a.p_2<T>(context, uCont) {
    @Volatile
    @JvmField
    var _decision = 0

    override fun afterCompletion(state: Any?) = afterResume(state)

    override fun afterResume(state: Any?) {
        while (true) {
            when (_decision) {
                0 -> if (h.compareAndSet(this, 0, 2)) return
                1 -> break
                else -> throw IllegalStateException("Already resumed")
            }
        }
        g.intercepted().resumeCancellableWith(recoverResult(state, g))
    }

    companion object {
        @JvmField
        val h: AtomicIntegerFieldUpdater<w<*>> = AtomicIntegerFieldUpdater.newUpdater(w::class.java, "_decision")
    }
}

/** UndispatchedCoroutine: resumes its caller in place. */
class b1<in T>(context: CoroutineContext, uCont: Continuation<T>) : i.a.a.p_2<T>(context, uCont)

/** StandaloneCoroutine: a failure goes to the context's exception handling. */
open class w0(parentContext: CoroutineContext, active: Boolean) : b<Unit>(parentContext, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

/** LazyStandaloneCoroutine: the block runs when the job is started. */
class r0(parentContext: CoroutineContext, block: suspend CoroutineScope.() -> Unit) : w0(parentContext, false) {
    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun onStart() = x.a(continuation.intercepted(), Unit)
}

/** unboxState */
object q0 {
    fun a(state: Any?): Any? = state.unboxState()
}

/** resumeCancellableWith */
object x {
    fun <T> a(continuation: Continuation<T>, value: T) = continuation.resumeCancellableWith(Result.success(value))
}

/** The last-resort handling of a coroutine exception: service-loaded handlers, then the thread's. */
object n_2 {
    fun a(context: CoroutineContext, exception: Throwable) = handleCoroutineExceptionImpl(context, exception)
}
