package Hashing

// The ordinal is the digest type the natives of JniOpenSSL take
enum class HashType {
    htMD5, htSHA1, htSHA224, htSHA256, htSHA384, htSHA512
}
