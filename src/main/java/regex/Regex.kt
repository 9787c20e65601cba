package regex

/** Compiled patterns by regex, at most [maxSize] of them. */
class PatternCache {
    var maxSize = 0
    var map: Any? = null
}

/** In access order; drops its eldest entry once it holds more than the cache's maxSize. */
class LruMap(private val cache: PatternCache, capacity: Int) : LinkedHashMap<Any?, Any?>(capacity, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > cache.maxSize
}
