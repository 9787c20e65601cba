package support

import android.content.Context
import android.content.Intent
import app.tasks.FontConfig
import app.tasks.FontMetadataLoader

interface LoadCallback {
    fun onLoaded(font: ByteArray)
    fun onFailed(th: Throwable)
}

object DefaultConfigFactory {
    const val ACTION = "androidx.content.action.LOAD_EMOJI_FONT"

    /** The config for the device's emoji font provider, or null when it has none. */
    @JvmStatic
    fun create(context: Context): FontConfig? {
        val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
            .firstOrNull()?.providerInfo ?: return null
        return FontConfig(FontMetadataLoader(context, provider.authority))
    }
}
