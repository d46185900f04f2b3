package exceptions

/** A SET_KEY command named a key that the SDK does not take. */
class InvalidKeyException2(message: String) : Exception(message)
