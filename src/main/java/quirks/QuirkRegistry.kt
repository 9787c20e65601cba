package quirks

/** The quirks that apply to this device, by class. */
object QuirkRegistry {
    @JvmField
    val quirks = HashMap<Class<*>, Any>()
}

typealias DeviceQuirks = QuirkRegistry
