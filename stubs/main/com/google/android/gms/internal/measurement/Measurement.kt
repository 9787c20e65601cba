// Stand-ins for Play services internals under their obfuscated names: D_2, the base of a remote-service proxy
// (g the remote binder, h its interface descriptor, c transacts), and X1_2, a future callback the app's code makes.
package com.google.android.gms.internal.measurement

import android.os.IBinder
import android.os.Parcel
import futures.FutureCallback
import logging.LogUtil
import recorder.EncoderSession
import recorder.SurfaceRequestHandler

open class D_2(@JvmField val g: IBinder, @JvmField val h: String) {
    /** Sends [data] with [code] to the remote and checks its reply for an exception; [data] is recycled. */
    fun c(code: Int, data: Parcel) {
        val reply = Parcel.obtain()
        try {
            g.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

/** Kind 29: a, the surface request handler, is told that session b is configured. */
class X1_2(val kind: Int, val a: Any?, val b: Any?, val c: Any?) : FutureCallback {
    override fun onSuccess(obj: Any?) {
        if (kind == 29) (a as SurfaceRequestHandler).recorder.configuredSession = b as EncoderSession
    }

    override fun onFailure(th: Throwable?) {
        LogUtil.warn("Recorder", "Session $b failed to configure: $th")
    }
}
