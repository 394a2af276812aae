package Hashing

class NativeDigestError : Exception("The native digest failed")
