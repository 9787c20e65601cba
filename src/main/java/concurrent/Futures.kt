package concurrent

import java.util.concurrent.CompletableFuture

/** The futures of this app are CompletableFutures of any value. */
typealias ObservableFuture = CompletableFuture<Any?>

/** A future that its owner sets. */
open class ResultFuture : ObservableFuture()

/** Maps a future's value to another. */
fun interface FutureTransform {
    fun apply(input: Any?): Any?
}

/** Completes the future it was made for. */
class Completer(private val future: ObservableFuture) {
    fun set(value: Any?) = future.complete(value)
    fun setException(t: Throwable) = future.completeExceptionally(t)
}

/** Is handed the completer of a new future (see support.FutureAdapter). */
interface Resolver {
    fun setResultCallback(completer: Completer?): Any
}
