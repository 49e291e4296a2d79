@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlin.coroutines.resume
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs [block] in the calling thread with the thread context of [completion] installed,
 * and resumes [completion] directly unless the block suspended.
 */
fun <T, R> startCoroutineUndispatched(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = actualCompletion.context
        // The completion's thread context is installed only while the block runs synchronously,
        // and finally restores it even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw completes the coroutine with that failure instead of propagating to
        // the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes completion itself later, so resuming here too would complete it
    // twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(result as T)
    }
}

/**
 * Runs [block] undispatched as the body of [scope] and returns its final value, or
 * [COROUTINE_SUSPENDED] while the block or the scope's children are still running.
 */
internal fun <T, R> startUndispatchedOrReturn(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // A synchronous throw becomes a failed state, so the scope completes with it like any
        // other result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    // The body finished but children are still running; the scope completes later, so the caller
    // suspends.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

/**
 * Like [startUndispatchedOrReturn], but a timeout raised for [scope] itself is not rethrown:
 * the block's own result is returned instead (or its own failure thrown).
 */
internal fun <T, R> startUndispatchedOrReturnIgnoringOwnTimeout(
    scope: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // Only a timeout raised for this very scope is absorbed; any other cause, including a
        // nested scope's timeout, is rethrown.
        if (cause !is TimeoutCancellationException || cause.coroutine !== scope) throw cause
        // The scope timed out, but the block's own outcome wins: its exception is thrown or its
        // value returned.
        if (result is CompletedExceptionally) throw result.cause
        return result
    }
    return state.unboxState()
}
