package completion

/** The producer side of a task: the task is this future. */
class CompletionSource : concurrent.ObservableFuture() {
    fun setResult(result: Any?) {
        complete(result)
    }
}
