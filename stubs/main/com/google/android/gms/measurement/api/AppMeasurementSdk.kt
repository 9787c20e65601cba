// Stand-in for the analytics service: it keeps the events it is given, in order.
package com.google.android.gms.measurement.api

import android.os.Bundle

class AppMeasurementSdk {
    val events = ArrayList<Triple<String, String, Bundle?>>()

    /**
     * Records the event instead of sending it to Analytics.
     */
    fun logEvent(origin: String, name: String, params: Bundle?) {
        events.add(Triple(origin, name, params))
    }
}
