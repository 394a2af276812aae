package drives.nvme

import ATADevices.Enums.ATADeviceLocation
import ATADevices.Enums.ATAIdentifyStatus
import ATADevices.Enums.IOMode
import Common.Buffers.CopyBuffer
import Common.Enums.DiskResult
import Common.Helper
import Common.Result
import MeltaNix.UnitCore
import common.RunBashCommandBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

class NvmeTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun CreateDrive() = RandomAccessFile(UnitCore.UnitFile("NVMe.img"), "rw").use { it.setLength(4L shl 20) }
    }

    private val __Channel = NvmeController("01:00.0", 0xFE000000).Channels()[0]
    private val __Status = __Channel.IdentifyDevice(ATADeviceLocation.dlMaster, 1000) as NvmeIdStatus
    private val __Disk = __Channel.MasterDevice() as NvmeDisk

    private fun Write(lba: Long, data: ByteArray) =
        __Disk.WriteSectors(CopyBuffer(data.size).also { it.Buffer().put(data) }, lba, data.size / 512, 5000).DiskResult()

    private fun Read(lba: Long, count: Int) = __Disk.ReadSectors(lba, count, IOMode.DMA, 5000)

    private fun Smart(field: String) = NvmeSmartTable::class.java.getDeclaredField(field)
        .apply { isAccessible = true }.get(__Disk.ReadSmart()) as Long

    @Test
    fun FindDrivesReturnsTheControllersLspciShows() {
        val expected = if (RunBashCommandBlocking("lspci | grep -i 'Non-Volatile Memory'").isBlank) 0 else 1
        assertEquals(expected, NvmeRecognizer().FindDrives().size)
    }

    @Test
    fun IdentifiesWritesReadsBackAndFailsReadsInBadRanges() {
        assertEquals(ATAIdentifyStatus.idsDiskDetected, __Status.Status())
        assertEquals("Emulated NVMe namespace", __Disk.Model())
        assertTrue(__Disk.SerialNumber().startsWith("EMU"))
        assertEquals("1.0", __Disk.FirmwareRevision())
        assertEquals(8192L, __Disk.SectorCount())
        assertEquals(512, __Disk.SectorSize())

        val data = Random(7).nextBytes((__Status.Drive.MaxTransferSize + 44) * 512)
        assertEquals(DiskResult.Ok, Write(100, data))
        val read = Read(100, data.size / 512)
        assertEquals(DiskResult.Ok, read.Result().DiskResult())
        assertArrayEquals(data, Helper.GetBytesFromByteBuffer(read.Buffer()))

        val bad = UnitCore.UnitFile("bad-NVMe.txt")
        try {
            bad.writeText("350 10\n")
            assertEquals(DiskResult.Error, Read(340, 20).Result().DiskResult())
            assertEquals(DiskResult.Ok, Read(330, 20).Result().DiskResult())
        } finally {
            bad.delete()
        }
    }

    @Test
    fun SplitsTransfersByMaxTransferSize() {
        val max = __Status.Drive.MaxTransferSize
        val writes = Smart("__HostWriteCommands")
        assertEquals(DiskResult.Ok, Write(0, ByteArray((2 * max + 1) * 512)))
        assertEquals(writes + 3, Smart("__HostWriteCommands"))
        val reads = Smart("__HostReadCommands")
        Read(0, max)
        assertEquals(reads + 1, Smart("__HostReadCommands"))
    }

    @Test
    fun SmartFormatSanitizeAndItsLog() {
        Write(10, ByteArray(512) { 1 })
        assertTrue(Smart("__DataUnitsWrittenInThousands") >= 1)

        assertSame(Result.OK, __Disk.FormatNVM(FormatNvmeMode.UserDataErase))
        assertArrayEquals(ByteArray(512), Helper.GetBytesFromByteBuffer(Read(10, 1).Buffer()))

        assertSame(Result.OK, __Disk.Sanitize(SanitizeAction.Overwrite, 0x11223344))
        assertEquals(0x11223344, Read(10, 1).Buffer().order(ByteOrder.LITTLE_ENDIAN).getInt(508))
        val log = ByteBuffer.wrap(__Disk.GetSanitizeLog()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(-1, log.getShort(0).toInt())                  // not in progress
        assertEquals(0x100 or (1 shl 3) or 1, log.getShort(2).toInt()) // done, one pass, nothing written since
        assertEquals(0x13, log.getInt(4))                          // the command's dw10: overwrite, one pass
    }

    @Test
    fun LogPageAndEraseCommandsCarryTheirDwords() {
        val drive = NvmeDrive.Empty
        assertEquals(0x007F0002L, drive.CreateReadSmartControllerCommand().dw10)
        assertEquals(0x007F0081L, drive.CreateSanitizeLogCommand().dw10)
        assertEquals(512L, drive.CreateSanitizeLogCommand().dataLen)
        assertEquals(0x400L, drive.CreateFormatCommand(FormatNvmeMode.CryptographicErase).dw10)
        assertEquals(0x12L, drive.CreateSanitizeCommand(SanitizeAction.BlockErase, 0).dw10)
    }

    @Test
    fun ParsesIdentifyData() {
        val controller = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN).putShort(0, 0x144D.toShort()).put(77, 3)
        "S1 ".toByteArray().forEachIndexed { i, b -> controller.put(4 + i, b) }
        val namespace = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 1000).put(26, 1)
            .put(32, 0x85.toByte()).put(128 + 2, 9).put(132 + 2, 12)
        val drive = NvmeDrive(IdControllerData(controller), IdNamespaceData(namespace), 1)
        assertEquals(0x144DL, drive.VendorId)
        assertEquals("S1", drive.Serial)
        assertEquals(4096, drive.SectorSize)
        assertEquals(1000L, drive.SectorCount)
        assertEquals(8, drive.MaxTransferSize)       // 2^3 pages of 4 KiB in 4 KiB sectors
        assertEquals(0x85, drive.NamespaceData.formatProgressIndicator)
        controller.put(77, 0)
        assertEquals(256, NvmeDrive(IdControllerData(controller), IdNamespaceData(namespace), 1).MaxTransferSize)
    }
}
