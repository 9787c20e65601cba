package codec

import android.media.MediaCodec
import androidx.camera.core.impl.R0_2
import encoding.EncoderCore
import encoding.SurfaceInput
import profile.EncoderProfile
import recorder.VideoSpec
import state.StateEntry

/** Makes the video encoder of a session. */
open class EncoderFactory {
    open fun create(profile: EncoderProfile, spec: VideoSpec?, timebase: R0_2?) =
        EncoderCore("VideoEncoder", SurfaceInput(), MediaCodec.createEncoderByType(profile.mimeType))
}

interface EntryProcessor {
    fun processEntry(entry: StateEntry?, mapEntry: Map.Entry<*, *>?)
}
