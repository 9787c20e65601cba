package bytes

/** An immutable copy of some bytes. */
class ByteSequence private constructor(private val bytes: ByteArray) {
    fun toByteArray() = bytes.clone()

    companion object {
        @JvmStatic
        fun copyOf(bytes: ByteArray) = ByteSequence(bytes.clone())
    }
}
