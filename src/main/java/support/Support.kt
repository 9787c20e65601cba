/*
 * Small helpers used across the code: precondition checks that throw the matching exception, a
 * main-thread test against the main Looper, a builder that creates an AdaptedFuture and hands a
 * Completer for it to a Resolver, and Holder, which forwards failures to the value it holds.
 */
package support

import adapter.AdaptedFuture
import android.os.Looper
import concurrent.Completer
import concurrent.Resolver
import futures.FutureCallback
import java.util.concurrent.CancellationException

object Checks {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }
}

object Threads {
    @JvmStatic
    fun isMainThread() = Looper.getMainLooper().isCurrentThread
}

object FutureAdapter {
    /** A new future whose completer [resolver] is handed; what the resolver throws fails the future. */
    @JvmStatic
    fun adapt(resolver: Resolver): AdaptedFuture {
        val future = AdaptedFuture()
        // A Resolver that throws while taking the completer fails the future instead, so adapt
        // always returns a future and never throws.
        try {
            resolver.setResultCallback(Completer(future))
        } catch (e: Exception) {
            future.completeExceptionally(e)
        }
        return future
    }
}

/**
 * Holds a value. As a future callback ([kind] 25: an input buffer's termination) a failure other than a
 * cancellation is passed on to the value, itself a FutureCallback.
 */
class Holder(@JvmField val kind: Int, @JvmField val value: Any?) : FutureCallback {
    constructor(value: Any?) : this(0, value)

    override fun onSuccess(obj: Any?) {}

    override fun onFailure(th: Throwable?) {
        // A CancellationException is dropped; any other failure, null included, is passed to the
        // value's onFailure.
        if (th !is CancellationException) (value as FutureCallback).onFailure(th)
    }
}
