// Stand-ins for AndroidX Fragment internals under their obfuscated names: an effect (f_2) of an operation, an
// operation (E0_2) on a fragment, its animation info (n_2), shared-element calls (r0_2) and view bounds (y0_2).
package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

open class Fragment {
    var enterSharedElementCallback: SharedElementCallback? = null
}

/** An operation on the fragment [c]. */
class E0_2(@JvmField val c: Fragment)

/** Animation info: [o] whether the operation pops, [n] the shared views by name. */
class n_2(@JvmField val o: Boolean, @JvmField val n: Map<String, View>)

/** An effect of the operation in [c].a, which completes it with c(effect). */
class f_2(@JvmField val c: Info) {
    class Info(@JvmField val a: Operation)

    class Operation {
        val completedEffects = ArrayList<Any?>()

        fun c(effect: Any?) {
            completedEffects.add(effect)
        }
    }
}

object r0_2 {
    /** Calls the shared-element start or end of the entering fragment's callback (the exiting one's on a pop). */
    @JvmStatic
    fun a(inFragment: Any?, outFragment: Any?, isPop: Boolean, sharedElements: Any?, isStart: Boolean) {
        val fragment = (if (isPop) outFragment else inFragment) as Fragment
        val callback = fragment.enterSharedElementCallback ?: return
        @Suppress("UNCHECKED_CAST")
        val views = sharedElements as Map<String, View>
        if (isStart) {
            callback.onSharedElementStart(views.keys.toList(), views.values.toList(), null)
        } else {
            callback.onSharedElementEnd(views.keys.toList(), views.values.toList(), null)
        }
    }
}

object y0_2 {
    /** Fills [rect] with the view's bounds on screen. */
    @JvmStatic
    fun g(view: View?, rect: Rect) {
        val location = IntArray(2)
        view!!.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
