// Stand-ins for CameraX internals under the obfuscated names the app's code calls: session-config builders (E0_2,
// F0_2), the timebase (R0_2), observers (m0_2 of LiveData, s0_2 of a stream state), options (p0_2), a quirk (x0_2).
package androidx.camera.core.impl

/** A session-config builder: [b] the capture-config builder with its surfaces [Capture.f], [e] the outputs. */
open class E0_2 {
    @JvmField val b = Capture()
    @JvmField val e: MutableSet<Any?> = LinkedHashSet()

    class Capture {
        @JvmField val f = ArrayList<Any?>()
    }
}

class F0_2 : E0_2()

enum class R0_2 { UPTIME, REALTIME }

fun interface m0_2 {
    fun onChanged(value: Any?)
}

fun interface s0_2 {
    fun onNewData(value: Any?)
}

/** A marker for a device quirk. */
interface x0_2

/** A mutable options bundle: [c] reads an option and throws when it is unset, [x] sets one. */
class p0_2 private constructor() {
    private val options = HashMap<Any, Any?>()

    fun c(option: Any): Any? {
        if (!options.containsKey(option)) throw IllegalArgumentException("Option does not exist: $option")
        return options[option]
    }

    fun x(option: Any, value: Any?) {
        options[option] = value
    }

    companion object {
        @JvmStatic
        fun u() = p0_2()
    }
}
