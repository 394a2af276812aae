/*
 * Splits a bit range, given as a start bit and a count, into the byte holding its first bit, the
 * offset inside that byte, and how many bits fall inside and beyond it.
 */
package common

/**
 * A helper struct for converting from bit position to byte position
 */
private data class ByteInfoInByteBuffer(val IndexOfByteInByteBuffer: Int,
                                        val FirstBitInByte: Int,
                                        val BitsInByte: Int,
                                        val BitsOutOfByte: Int) {
    companion object {
        fun Create(start: Int, count: Int): ByteInfoInByteBuffer {
            val index = start / 8
            val firstBit = start % 8
            // Example: start 13, count 10 gives index 1, first bit 5, 3 bits in this byte and 7
            // beyond.
            val bitsInByte = Math.min( 8 - firstBit ,count)
            val bitsOutOfByte = count - bitsInByte
            return ByteInfoInByteBuffer(index, firstBit, bitsInByte, bitsOutOfByte)
        }
    }
}
