package gmscalls

import locationapi.LocationCallback

interface RemoteCall {
    fun submitRequest(client: Any?, completer: Any?)
}

interface ListenerNotifier {
    fun sendLocation(listener: LocationCallback)
}
