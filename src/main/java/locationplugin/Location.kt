package locationplugin

import com.google.android.gms.location.FusedLocationProviderClient
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import locationapi.LocationCallback

/** The location plugin's state: the pending one-shot result, the update stream's sink and the client. */
class LocationPlugin {
    var reportedAltitude: Double? = null
    var pendingResult: MethodChannel.Result? = null
    var eventSink: EventChannel.EventSink? = null
    var locationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null
}

class LocationUpdateCallback(val plugin: LocationPlugin) : LocationCallback()
