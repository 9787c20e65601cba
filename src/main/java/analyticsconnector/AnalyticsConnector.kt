package analyticsconnector

import android.os.Bundle
import com.google.android.gms.measurement.api.AppMeasurementSdk

interface AnalyticsConnector {
    fun logEvent(origin: String, name: String, params: Bundle?)
}

/** Hands events on to the analytics service. */
class AnalyticsConnectorImpl(private val sdk: AppMeasurementSdk) : AnalyticsConnector {
    override fun logEvent(origin: String, name: String, params: Bundle?) = sdk.logEvent(origin, name, params)
}
