package platform

/** An initialised Firebase app: its name and options. */
class AppInstance(val name: String, val options: Map<String, String>)
