// Stand-in for AndroidX LiveData under its obfuscated names: D_2 keeps observers and gives each new one the
// current value; F_2 is the one whose value is set.
package androidx.lifecycle

import androidx.camera.core.impl.m0_2

open class D_2 {
    val observers = ArrayList<m0_2>()
    protected var hasValue = false
    protected var current: Any? = null

    fun removeObserver(observer: m0_2) {
        observers.remove(observer)
    }

    fun observeForever(observer: m0_2?) {
        // Adds a repeated observer again; LiveData keeps each observer once.
        observers.add(observer!!)
        if (hasValue) observer.onChanged(current)
    }
}

class F_2 : D_2() {
    fun setValue(value: Any?) {
        current = value
        hasValue = true
        observers.toList().forEach { it.onChanged(value) }
    }
}
