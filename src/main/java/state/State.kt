package state

class ModeState(@JvmField var active: Boolean)

/** An entry of a state store. */
class StateEntry
