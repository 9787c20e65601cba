package analytics

interface AnalyticsEventReceiver {
    fun logAppEvent(bundle: android.os.Bundle?)
}
