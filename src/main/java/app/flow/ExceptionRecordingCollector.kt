package app.flow

import kotlin.jvm.internal.Ref

/** Passes values on and stores any failure of the downstream collector before rethrowing it. */
class ExceptionRecordingCollector<T> (
    val delegate:   FlowCollector<T>,
    val errorRef:   Ref.ObjectRef<Throwable?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            delegate.emit(value)
        } catch (t: Throwable) {
            // Stored before rethrowing so holders of errorRef can see the downstream failure; the
            // exception still propagates unchanged.
            errorRef.element = t
            throw t
        }
    }
}
