package gmscommon

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** A client of a remote service bound at [binder]. */
abstract class BaseServiceClient(protected val binder: IBinder) {
    fun getService(): Any = createService(binder)

    protected abstract fun createService(binder: IBinder): Any
}

/** Data sent to a remote service as a parcelable. */
open class ParcelableData(val payload: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(payload)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableData> {
            override fun createFromParcel(source: Parcel) = ParcelableData(source.readString())
            override fun newArray(size: Int) = arrayOfNulls<ParcelableData>(size)
        }
    }
}
