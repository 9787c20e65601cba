package futures

import concurrent.ObservableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor

interface FutureCallback {
    fun onSuccess(obj: Any?)
    fun onFailure(th: Throwable?)
}

interface AsyncFunction {
    fun apply(t: Any?): listenable.ListenableFuture
}

/** A future that failed from the start; [kind] names where it was made. */
class CompletedFuture(val kind: Int, error: Throwable) : ObservableFuture() {
    init {
        completeExceptionally(error)
    }
}

/** A future another component completes (a camera provider, for one). */
class PendingFuture : ObservableFuture()

/** A future of a list, whose completer is handed in once. */
class ListFuture : ObservableFuture() {
    var completer: concurrent.Completer? = null
}

object FutureUtils {
    /** Tells [callback] of the outcome of [future] on [executor]. */
    @JvmStatic
    fun addCallback(future: ObservableFuture, callback: FutureCallback, executor: Executor) {
        future.whenComplete { value, error ->
            executor.execute {
                val cause = if (error is CompletionException) error.cause else error
                if (cause == null) callback.onSuccess(value) else callback.onFailure(cause)
            }
        }
    }

    /** A future that follows [future], and whose cancellation leaves [future] running. */
    @JvmStatic
    fun nonCancellable(future: ObservableFuture): ObservableFuture {
        val follower = ObservableFuture()
        future.whenComplete { value, error ->
            if (error != null) follower.completeExceptionally(error) else follower.complete(value)
        }
        return follower
    }

    @JvmStatic
    fun wrap(future: ObservableFuture): ObservableFuture = nonCancellable(future)

    @JvmStatic
    fun immediateFuture(value: Any?): listenable.ListenableFuture = ObservableFuture.completedFuture(value)
}
