// Replacement for the kotlinx.coroutines coroutine classes that the app builds itself, in the forms it calls
// them: a coroutine whose parent job is attached after construction and that completes once with a Boolean
// answer, and the scope, dispatched, undispatched and standalone coroutines built on it. kotlinx.coroutines
// keeps these classes internal or their members protected. Only the members the app calls; the real work
// is handed on to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.recoverResult
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/** AbstractCoroutine: the parent job is attached by [initParentJob], not by the constructor. */
abstract class AbstractCoroutine<in T>(private val parentContext: CoroutineContext, active: Boolean) :
    kotlinx.coroutines.AbstractCoroutine<T>(parentContext, false, active) {

    /** Attaches this coroutine to the parent job of its context. */
    fun initParentJob() = initParentJob(parentContext[Job])

    /** Completes with [state] unless already completing; false while it waits for its children. */
    fun makeCompletingOnce(state: Any?, mode: Int): Boolean = makeCompletingOnce(state) !== COMPLETING_WAITING_CHILDREN
}

/** ScopeCoroutine: completes into [uCont], the caller's continuation; failures go to the caller, not the parent. */
open class ScopeCoroutine<in T>(context: CoroutineContext, @JvmField val uCont: Continuation<T>) : AbstractCoroutine<T>(context, true) {
    override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        uCont.intercepted().resumeCancellableWith(recoverResult(state, uCont))
    }

    override fun afterResume(state: Any?) {
        uCont.resumeWith(recoverResult(state, uCont))
    }
}

/** DispatchedCoroutine: [_decision] is 0 undecided, 1 suspended, 2 resumed. */
class DispatchedCoroutine<in T>(context: CoroutineContext, uCont: Continuation<T>) : ScopeCoroutine<T>(context, uCont) {
    /**
     * Nothing in this class moves 0 to 1. In kotlinx.coroutines, getResult makes that move when
     * the caller suspends, so there a result that comes later is dispatched rather than returned
     * in place.
     */
    @Volatile
    @JvmField
    var _decision = 0

    override fun afterCompletion(state: Any?) = afterResume(state)

    override fun afterResume(state: Any?) {
        while (true) {
            when (_decision) {
                0 -> if (decisionUpdater.compareAndSet(this, 0, 2)) return
                1 -> break
                else -> throw IllegalStateException("Already resumed")
            }
        }
        uCont.intercepted().resumeCancellableWith(recoverResult(state, uCont))
    }

    companion object {
        @JvmField
        val decisionUpdater: AtomicIntegerFieldUpdater<DispatchedCoroutine<*>> =
            AtomicIntegerFieldUpdater.newUpdater(DispatchedCoroutine::class.java, "_decision")
    }
}

/** UndispatchedCoroutine: resumes its caller in place. */
class UndispatchedCoroutine<in T>(context: CoroutineContext, uCont: Continuation<T>) : ScopeCoroutine<T>(context, uCont)

/** StandaloneCoroutine: a failure goes to the context's exception handling. */
open class StandaloneCoroutine(parentContext: CoroutineContext, active: Boolean) : AbstractCoroutine<Unit>(parentContext, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

/** LazyStandaloneCoroutine: the block runs when the job is started. */
class LazyStandaloneCoroutine(parentContext: CoroutineContext, block: suspend CoroutineScope.() -> Unit) :
    StandaloneCoroutine(parentContext, false) {
    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun onStart() = continuation.intercepted().resumeCancellableWith(Result.success(Unit))
}
