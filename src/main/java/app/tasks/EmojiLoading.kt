package app.tasks

import android.content.Context
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import support.LoadCallback

/** Starts loading the emoji font for [context]. */
class EmojiInitLoader(val context: Context)

class FontConfig(val metadataLoader: MetadataLoader)

interface MetadataLoader {
    fun load(callback: LoadCallback)
}

/** Reads the emoji font from the provider at [authority], on [executor]. */
class FontMetadataLoader(private val context: Context, private val authority: String) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        synchronized(lock) { executor!! }.execute {
            try {
                val uri = Uri.parse("content://$authority/emoji")
                callback.onLoaded(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}

/** Passes each outcome on, then shuts the executor down. */
class ExecutorReleasingCallback(private val callback: LoadCallback, private val executor: ExecutorService) :
    LoadCallback {
    override fun onLoaded(font: ByteArray) = try {
        callback.onLoaded(font)
    } finally {
        executor.shutdown()
    }

    override fun onFailed(th: Throwable) = try {
        callback.onFailed(th)
    } finally {
        executor.shutdown()
    }
}
