package app.flow

import kotlin.jvm.internal.Ref

class TakeWhileCollector<T> (val done: Ref.BooleanRef,
                             val downstream: FlowCollector<T>,
                             val predicate: suspend (T) -> Boolean) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (done.element) {
            downstream.emit(value)            // already reported false once
            return
        }
        // Values are dropped while the predicate holds; from the first false result on, every
        // value passes without being tested again.
        if (predicate(value)) return
        done.element = true
        downstream.emit(value)  // Emit the item that triggered the predicate to return false
    }
}
