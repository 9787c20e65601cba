package function

fun interface MapFunction {
    fun apply(input: Any?): Any?
}
