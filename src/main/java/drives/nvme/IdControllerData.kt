package drives.nvme

import java.nio.ByteBuffer
import java.nio.ByteOrder

/// Identify Controller data structure (CNS 01h), 4096 bytes
class IdControllerData(buffer: ByteBuffer) {
    private val __Data = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)

    val pciVendorId: Long = __Data.getShort(0).toLong() and 0xFFFF
    val serial = ReadString(4, 20)
    val model = ReadString(24, 40)
    val firmware = ReadString(64, 8)

    // MDTS is a power of two in units of the minimum memory page size; 0 means no limit
    val maximumDataTransferSizeInBytes: Int = (__Data.get(77).toInt() and 0xFF).let { if (it == 0) 0 else MEMORY_PAGE_SIZE shl it }

    private fun ReadString(offset: Int, length: Int): String {
        val bytes = ByteArray(length)
        __Data.get(offset, bytes)
        return String(bytes, Charsets.US_ASCII).trim { it <= ' ' }
    }

    companion object {
        private const val MEMORY_PAGE_SIZE = 4096
    }
}
