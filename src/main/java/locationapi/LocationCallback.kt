package locationapi

/** Receives location updates from the location client. */
open class LocationCallback
