package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/** Lays out the children of [parent]. */
class LayoutManager(private val parent: ViewGroup) {
    val layoutWidth get() = parent.width

    fun getPaddingLeft() = parent.paddingLeft

    fun getPaddingRight() = parent.paddingRight

    fun getChildAt(index: Int): View? = parent.getChildAt(index)
}

class LayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /** The space item decorations take around the child. */
    @JvmField
    val decorInsets = Rect()
}

interface ViewBoundsCallback {
    fun getChildStart(child: View): Int
    fun getChildEnd(child: View): Int
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildAt(i: Int): View?
}
