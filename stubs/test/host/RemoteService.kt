// Host stand-in for a remote Play-services service: a local Binder that reads what the app sends and answers.
package host

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import gmsapi.ApiService
import gmscommon.ParcelableData

/** Reads the token, for [ApiService] the callback binder, then the data; answers "done:"+payload through it. */
class RemoteService(private val descriptor: String) : Binder() {
    var callback: IBinder? = null
    var received: String? = null

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(descriptor)
        if (descriptor == ApiService.DESCRIPTOR) callback = data.readStrongBinder()
        received = if (data.readInt() == 0) null else ParcelableData.CREATOR.createFromParcel(data).payload
        callback?.let {
            val answer = Parcel.obtain()
            answer.writeString("done:$received")
            it.transact(1, answer, null, FLAG_ONEWAY)
            answer.recycle()
        }
        reply?.writeNoException()
        return true
    }
}
