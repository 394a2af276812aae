package Hashing

class DigestState(val Type: HashType, private val __Bytes: ByteArray, val Size: Int) {
    fun Bytes(): ByteArray = __Bytes.copyOf(Size)
}
