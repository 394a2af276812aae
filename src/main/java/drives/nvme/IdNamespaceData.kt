package drives.nvme

import java.nio.ByteBuffer
import java.nio.ByteOrder

/// Identify Namespace data structure (CNS 00h), 4096 bytes
class IdNamespaceData(buffer: ByteBuffer) {
    private val __Data = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)

    val namespaceSize: Long = __Data.getLong(0)
    val formatProgressIndicator: Int = __Data.get(32).toInt() and 0xFF

    // FLBAS bits 3:0 pick the LBA format; its LBADS byte is the data size as a power of two
    val lbaDataSize: Long = 1L shl (__Data.get(128 + 4 * (__Data.get(26).toInt() and 0x0F) + 2).toInt() and 0xFF)
}
