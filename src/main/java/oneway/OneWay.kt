package oneway

import android.os.IBinder
import com.google.android.gms.internal.measurement.D_2
import gmscommon.BaseServiceClient

class OneWayService(binder: IBinder) : D_2(binder, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "oneway.IOneWayService"
    }
}

class OneWayServiceClient(binder: IBinder) : BaseServiceClient(binder) {
    override fun createService(binder: IBinder) = OneWayService(binder)
}
