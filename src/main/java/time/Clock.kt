/*
 * Reads the elapsed-realtime clock, which counts deep sleep, and truncates nanoseconds by integer
 * division.
 */
package time

object Clock {
    /** Microseconds since boot. */
    @JvmStatic
    fun now() = android.os.SystemClock.elapsedRealtimeNanos() / 1000
}
