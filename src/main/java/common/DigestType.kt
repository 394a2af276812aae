package common

enum class DigestType(val byteArrayChecksumSize: Int) {
    MD5(16),
    SHA1(20)
}
