package arith

object IntMath {
    /** a * b / c + d */
    @JvmStatic
    fun mulDivAdd(a: Int, b: Int, c: Int, d: Int) = a * b / c + d
}
