package observing

class LiveDataHolder(@JvmField val liveData: androidx.lifecycle.D_2)
