package encoder

import concurrent.ObservableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** An encoder whose errors are kept; its callbacks run on [executor]. */
class MediaEncoder(@JvmField val executor: Executor) {
    val errors = ArrayList<Pair<String, Throwable?>>()

    fun notifyError(message: String, cause: Throwable?, code: Int) {
        errors.add(message to cause)
    }
}

/** An input buffer of an encoder; submitting terminates it. */
class InputBuffer {
    @JvmField val terminated = AtomicBoolean()
    @JvmField var timestamp = 0L
    @JvmField var endOfStream = false
    @JvmField val terminationFuture = ObservableFuture()

    fun submit() {
        if (!terminated.getAndSet(true)) terminationFuture.complete(null)
    }
}
