// Replacement for kotlinx.coroutines.internal members that the app reaches under their shrunk names
// (ScopeCoroutine, thread context, stack trace recovery, system properties). Only the members the app
// calls; the real work is handed on to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package i.a.a

import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.systemProp
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.recoverResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

/** ScopeCoroutine: completes into [g], the caller's continuation; failures go to the caller, not the parent. */
open class p_2<in T>(context: CoroutineContext, @JvmField val g: Continuation<T>) : i.a.b<T>(context, true) {
    override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        g.intercepted().resumeCancellableWith(recoverResult(state, g))
    }

    override fun afterResume(state: Any?) {
        g.resumeWith(recoverResult(state, g))
    }
}

/** updateThreadContext / restoreThreadContext */
object b {
    fun b(context: CoroutineContext, countOrElement: Any?): Any? = updateThreadContext(context, countOrElement)

    fun a(context: CoroutineContext, oldState: Any?) = restoreThreadContext(context, oldState)
}

/** recoverStackTrace */
object q_2 {
    fun <E : Throwable> b(exception: E, continuation: Continuation<*>): E = recoverStackTrace(exception, continuation)
}

/** systemProp */
object s {
    fun a(propertyName: String): String? = systemProp(propertyName)
}
