package mode

class ModeFlags(@JvmField var enabled: Boolean)
