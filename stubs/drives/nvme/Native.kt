// Stand-in for the NVMe drive behind drives.nvme's native calls: one namespace (NSID 1), the file NVMe.img in the unit folder, there while the file exists
package drives.nvme

import MeltaNix.UnitCore
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

object Native {
    private const val SECTOR_SIZE = 512
    private const val LBA_DATA_SIZE_SHIFT = 9
    private const val MDTS = 5
    private const val OPCODE_WRITE: Byte = 0x01
    private const val OPCODE_READ: Byte = 0x02
    private const val CONTROL_FORCE_UNIT_ACCESS = 0x4000
    private const val STATUS_INVALID_OPCODE = 0x01
    private const val STATUS_INVALID_FIELD = 0x02
    private const val STATUS_DATA_TRANSFER_ERROR = 0x04
    private const val STATUS_INVALID_LOG_PAGE = 0x09
    private const val STATUS_INVALID_NAMESPACE = 0x0B
    private const val STATUS_LBA_OUT_OF_RANGE = 0x80

    private val __ImageFile = UnitCore.UnitFile("NVMe.img")
    private var __SectorCount = 0L
    private val __PowerOnTime = System.currentTimeMillis()
    private var __Image: FileChannel? = null
    private val __OpenIds = HashSet<Int>()
    private var __NextId = 3

    private var __SectorsRead = 0L
    private var __SectorsWritten = 0L
    private var __ReadCommands = 0L
    private var __WriteCommands = 0L
    private var __BusyNanos = 0L
    private var __PowerCycles = 0L
    private var __ErrorCount = 0L

    private var __SanitizeStatus = 0
    private var __SanitizeDw10 = 0
    private var __WrittenSinceSanitize = true

    @JvmStatic
    @Synchronized
    fun OpenDevice(busSlot: String, memoryAddress: Long): Int {
        if (!__ImageFile.isFile)
            return -1
        if (__Image == null) {
            __Image = RandomAccessFile(__ImageFile, "rw").channel
            __SectorCount = __ImageFile.length() / SECTOR_SIZE
        }
        if (__OpenIds.isEmpty())
            __PowerCycles++
        val id = __NextId++
        __OpenIds.add(id)
        return id
    }

    @JvmStatic
    @Synchronized
    fun CloseDevice(deviceId: Int): Int {
        if (!__OpenIds.remove(deviceId))
            return -1
        if (__OpenIds.isEmpty()) {
            __Image?.close()
            __Image = null
        }
        return 0
    }

    @JvmStatic
    @Synchronized
    fun ExecuteIoCommand(deviceId: Int, data: ByteBuffer, metadata: ByteBuffer?, opcode: Byte, lba: Long, count: Short,
                         control: Short, dsm: Byte): Int {
        if (deviceId !in __OpenIds)
            return -1
        val start = System.nanoTime()
        val sectors = count.toInt() and 0xFFFF
        val bytes = sectors * SECTOR_SIZE
        val status = when {
            opcode != OPCODE_READ && opcode != OPCODE_WRITE -> STATUS_INVALID_OPCODE
            sectors == 0 || lba < 0 || lba + sectors > __SectorCount -> STATUS_LBA_OUT_OF_RANGE
            data.remaining() < bytes -> STATUS_DATA_TRANSFER_ERROR
            else -> {
                val window = data.duplicate().limit(data.position() + bytes)
                val image = __Image!!
                var position = lba * SECTOR_SIZE
                if (opcode == OPCODE_READ) {
                    while (window.hasRemaining()) position += image.read(window, position)
                    __SectorsRead += sectors
                    __ReadCommands++
                } else {
                    while (window.hasRemaining()) position += image.write(window, position)
                    if (control.toInt() and CONTROL_FORCE_UNIT_ACCESS != 0)
                        image.force(false)
                    __SectorsWritten += sectors
                    __WriteCommands++
                    __WrittenSinceSanitize = true
                }
                0
            }
        }
        __BusyNanos += System.nanoTime() - start
        return Complete(status)
    }

    @JvmStatic
    @Synchronized
    fun ExecuteAdminCommand(deviceId: Int, opcode: Byte, namespaceId: Long, dataLen: Long, dw10: Long, dw11: Long,
                            data: ByteBuffer): Int {
        if (deviceId !in __OpenIds)
            return -1
        val status = when (opcode.toInt() and 0xFF) {
            0x02 -> GetLogPage(dw10.toInt(), dataLen, data)
            0x06 -> Identify(dw10.toInt() and 0xFF, namespaceId, dataLen, data)
            0x80 -> FormatNvm(dw10.toInt())
            0x84 -> Sanitize(dw10.toInt(), dw11.toInt())
            else -> STATUS_INVALID_OPCODE
        }
        return Complete(status)
    }

    private fun Complete(status: Int): Int {
        if (status != 0)
            __ErrorCount++
        return status
    }

    private fun Identify(cns: Int, namespaceId: Long, dataLen: Long, data: ByteBuffer): Int {
        if (dataLen < 4096 || data.capacity() < 4096)
            return STATUS_INVALID_FIELD
        val page = data.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until 4096) page.put(i, 0)
        when (cns) {
            0x00 -> {
                if (namespaceId != 1L)
                    return STATUS_INVALID_NAMESPACE
                page.putLong(0, __SectorCount).putLong(8, __SectorCount).putLong(16, __SectorCount)
                page.put(32, 0x80.toByte())
                page.put(128 + 2, LBA_DATA_SIZE_SHIFT.toByte())
            }
            0x01 -> {
                page.putShort(0, 0x1B36).putShort(2, 0x1B36)
                PutString(page, 4, 20, "EMU%08X".format(__ImageFile.absolutePath.hashCode()))
                PutString(page, 24, 40, "Emulated NVMe namespace")
                PutString(page, 64, 8, "1.0")
                page.put(77, MDTS.toByte())
            }
            else -> return STATUS_INVALID_FIELD
        }
        return 0
    }

    private fun PutString(page: ByteBuffer, offset: Int, length: Int, text: String) {
        val bytes = text.padEnd(length).toByteArray(Charsets.US_ASCII)
        for (i in 0 until length) page.put(offset + i, bytes[i])
    }

    private fun GetLogPage(dw10: Int, dataLen: Long, data: ByteBuffer): Int {
        val length = (((dw10 ushr 16) and 0xFFFF) + 1) * 4
        if (length > dataLen || length > data.capacity() || length > 512)
            return STATUS_INVALID_FIELD
        val page = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN)
        when (dw10 and 0xFF) {
            0x02 -> {
                page.putShort(1, 308).put(3, 100).put(4, 10)
                page.putLong(32, (__SectorsRead + 999) / 1000).putLong(48, (__SectorsWritten + 999) / 1000)
                page.putLong(64, __ReadCommands).putLong(80, __WriteCommands)
                page.putLong(96, __BusyNanos / 60_000_000_000L).putLong(112, __PowerCycles)
                page.putLong(128, (System.currentTimeMillis() - __PowerOnTime) / 3_600_000L)
                page.putLong(176, __ErrorCount)
                page.putShort(200, 308)
            }
            0x81 -> {
                val globalDataErased = if (__WrittenSinceSanitize) 0 else 0x100
                page.putShort(0, 0xFFFF.toShort()).putShort(2, (__SanitizeStatus or globalDataErased).toShort())
                page.putInt(4, __SanitizeDw10)
            }
            else -> return STATUS_INVALID_LOG_PAGE
        }
        for (i in 0 until length) data.put(i, page.get(i))
        return 0
    }

    private fun FormatNvm(dw10: Int): Int {
        if (dw10 and 0x0F != 0 || (dw10 ushr 9) and 0x7 > 2)
            return STATUS_INVALID_FIELD
        Erase()
        return 0
    }

    private fun Sanitize(dw10: Int, pattern: Int): Int {
        when (dw10 and 0x7) {
            0b001 -> return 0
            0b010, 0b100 -> Erase()
            0b011 -> {
                val passes = ((dw10 ushr 4) and 0xF).let { if (it == 0) 16 else it }
                var value = pattern
                repeat(passes) {
                    Fill(value)
                    if (dw10 and 0x100 != 0) value = value.inv()
                }
                __SanitizeStatus = 1 or (passes shl 3)
                __SanitizeDw10 = dw10
                __WrittenSinceSanitize = false
                return 0
            }
            else -> return STATUS_INVALID_FIELD
        }
        __SanitizeStatus = 1
        __SanitizeDw10 = dw10
        __WrittenSinceSanitize = false
        return 0
    }

    private fun Erase() {
        __Image!!.truncate(0).write(ByteBuffer.allocate(1), __SectorCount * SECTOR_SIZE - 1)
    }

    private fun Fill(pattern: Int) {
        val chunk = ByteBuffer.allocate(1024 * 1024).order(ByteOrder.LITTLE_ENDIAN)
        while (chunk.hasRemaining()) chunk.putInt(pattern)
        var position = 0L
        val end = __SectorCount * SECTOR_SIZE
        while (position < end) {
            chunk.clear().limit(minOf(chunk.capacity().toLong(), end - position).toInt())
            while (chunk.hasRemaining()) position += __Image!!.write(chunk, position)
        }
    }
}
