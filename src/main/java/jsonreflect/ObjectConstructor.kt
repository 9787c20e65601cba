package jsonreflect

interface ObjectConstructor {
    fun createEnumMap(): Any
}
