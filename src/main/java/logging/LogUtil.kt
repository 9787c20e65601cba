package logging

import android.util.Log

object LogUtil {
    @JvmStatic
    fun isLoggable(level: Int, tag: String) = Log.isLoggable(tag, level)

    @JvmStatic
    fun warn(tag: String, message: String) = Log.w(tag, message)

    @JvmStatic
    fun error(tag: String, message: String, t: Throwable) = Log.e(tag, message, t)
}

typealias Logger = LogUtil
