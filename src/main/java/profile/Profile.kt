package profile

/** The encoder settings of a recording. */
class EncoderProfile(val mimeType: String)

enum class StreamState { ACTIVE, INACTIVE }
