// Stand-in for Media3's Util, with the two future helpers (c, a) under the obfuscated names the app calls.
package androidx.media3.common.util

import concurrent.FutureTransform
import concurrent.ObservableFuture
import concurrent.ResultFuture

object Util {
    /** Sets [target] from [source]'s value passed through [transform], or from its failure. */
    @JvmStatic
    fun c(source: ObservableFuture?, target: ResultFuture?, transform: FutureTransform?) {
        source!!.whenComplete { value, error ->
            if (error != null) {
                target!!.completeExceptionally(error)
            } else {
                try {
                    target!!.complete(transform!!.apply(value))
                } catch (e: Exception) {
                    target!!.completeExceptionally(e)
                }
            }
        }
    }

    /** Runs [runnable], then sets [future] to [result]; a failure of the runnable fails the future. */
    @JvmStatic
    fun a(future: ResultFuture?, runnable: Runnable?, result: Any?) {
        try {
            runnable!!.run()
            future!!.complete(result)
        } catch (e: Exception) {
            future!!.completeExceptionally(e)
        }
    }
}
