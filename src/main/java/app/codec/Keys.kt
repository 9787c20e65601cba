package app.codec

class Registration(val value: Any?)

class RegistrationKey

/** Proof that the caller may handle secret key material. */
class SecretKeyAccess
