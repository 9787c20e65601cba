// Stand-in for CameraX's quirk: on such devices a codec is stopped, not flushed, when its surface goes.
package androidx.camera.video.internal.compat.quirk

class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk : androidx.camera.core.impl.x0_2
