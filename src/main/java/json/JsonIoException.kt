package json

class JsonIoException(message: String) : RuntimeException(message)
