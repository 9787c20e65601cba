package gmsapi

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.internal.measurement.D_2
import gmscommon.BaseServiceClient
import gmscommon.ParcelableData
import tasks.TaskCompletionSource

/** The component on whose behalf a request is made. */
class RequestingClient

class ApiRequest(payload: String?) : ParcelableData(payload)

class ApiService(binder: IBinder) : D_2(binder, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "gmsapi.IApiService"
    }
}

class ApiServiceClient(binder: IBinder) : BaseServiceClient(binder) {
    override fun createService(binder: IBinder) = ApiService(binder)
}

/** The binder the remote answers through: its answer, a string, completes the task. */
class ResultCallback(val kind: Int, private val completion: TaskCompletionSource) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        completion.setResult(data.readString())
        return true
    }
}
