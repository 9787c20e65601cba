// Stand-ins for Play services' location API: LocationResult (c: the locations, newest last) and the fused
// location client, which keeps the callbacks that receive updates.
package com.google.android.gms.location

import android.location.Location

class LocationResult(@JvmField val c: List<Location>)

class FusedLocationProviderClient {
    val callbacks = LinkedHashSet<Any?>()

    /**
     * Returns no Task, unlike Play services' removeLocationUpdates.
     */
    fun removeLocationUpdates(callback: Any?) {
        callbacks.remove(callback)
    }
}
