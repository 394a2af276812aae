package FileSystems

import ATADevices.ATAChannel
import ATADevices.ATADisk
import ATADevices.Enums.ATADeviceLocation.dlMaster
import ATADevices.Enums.IOMode
import Common.Enums.DiskResult
import FileSystems.EWFExFatFile.EWFExFatFile
import FileSystems.ExFat.ExFATForeignFormatException
import FileSystems.ExFat.ExFatFileAlreadyExists
import common.DecodeHex
import imageFiles.ewf.EWFFileFactory
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.fileInfo.E01ImageFileInfo
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.Random

class ExFatImageFileTest {
    @TempDir
    lateinit var dir: File
    private val drive get() = File(dir, "ExFatTest.img")
    private val data = ByteArray(600 * 512).also { Random(1).nextBytes(it) }
    private val md5 = MessageDigest.getInstance("MD5").digest(data)

    private fun Run(vararg command: String) = ProcessBuilder(*command).redirectErrorStream(true).start()
        .let { assertEquals(0, it.waitFor(), it.inputStream.bufferedReader().readText()) }

    // the port's drive: a volume formatted by mkfs.exfat (none: zeros), on the whole disk or in the first of an MBR's partitions
    private fun Disk(clusterSize: String?, partitions: Int = 0): ATADisk {
        System.setProperty("unit.dir", dir.path)
        val volume = File(dir, "volume")
        drive.delete()
        volume.delete()
        RandomAccessFile(volume, "rw").use { it.setLength(512L shl 20) }
        if (clusterSize != null)
            Run("mkfs.exfat", "-c", clusterSize, volume.path)
        RandomAccessFile(drive, "rw").use {
            it.setLength(1100L shl 20)
            val mbr = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN).putShort(510, 0xAA55.toShort())
            for (n in 0 until partitions)
                mbr.put(450 + n * 16, 7).putInt(454 + n * 16, 2048 + (n shl 20)).putInt(458 + n * 16, 1 shl 20)
            it.write(mbr.array())
        }
        Run("dd", "if=$volume", "of=$drive", "bs=1M", "seek=${if (partitions > 0) 1 else 0}", "conv=sparse,notrunc", "status=none")
        val channel = ATAChannel("ExFat Test", -1)
        return ATADisk(channel, dlMaster, -1, channel.IdentifyDevice(dlMaster, 1000).Data())
    }

    private fun WriteImage(disk: ATADisk) = EWFExFatFile(disk, "image.E01").run {
        val info = E01ImageFileInfo("image", "case 1", "examiner", "ev 1", "notes", "a disk", segmentSize = 100_000, length = data.size.toLong())
        SetImageFile(EWFFileFactory.CreateNew(this, info))
        assertEquals(DiskResult.Ok, WriteSectors(data, 0, data.size / 512).DiskResult())
        SetHashes(md5.DecodeHex(), null)
        close()
    }

    @Test
    fun WritesAndReadsBackAnE01InAPartition() {
        val disk = Disk("32M", 1)
        WriteImage(disk)
        EWFExFatFile(disk, "image.E01").run {
            SetImageFile(EWFFileFactory.OpenExisting(this, EWFType.E01))
            val back = ByteArray(data.size).also { ReadSectors(0, data.size / 512, IOMode.DMA, 1000).Buffer().get(it) }
            assertArrayEquals(data, back)
            assertArrayEquals(md5, GetImageFile().Md5Hash)
            assertEquals(Open("E01").Size(), SegmentSize())
            assertTrue(IsTheSameFile("IMAGE.E03"))
            assertFalse(IsTheSameFile("image.L01"))
            assertFalse(IsTheSameFile("other.E01"))
        }
        ExFatImageFile(disk, 512).close()
        ExFatImageFile(disk, 512).use {
            assertTrue(it.CheckPrepareGetLength("image.E01") > 0)
            assertEquals(-1, it.CheckPrepareGetLength("other.E01"))
        }
    }

    @Test
    fun FsckAndEwfverifyAcceptTheVolumeAndTheImageReadOutOfIt() {
        val disk = Disk("32M")
        WriteImage(disk)
        Run("fsck.exfat", "-n", drive.path)
        val file = EWFExFatFile(disk, "image.E01")
        for (n in 1..9)
            runCatching { file.Open("E0$n") }.getOrNull()?.use { File(dir, "image.E0$n").writeBytes(ByteBuffer.allocate(it.Size().toInt()).also { b -> it.Read(b, 0) }.array()) }
        Run("ewfverify", "-q", File(dir, "image.E01").path)
    }

    @Test
    fun RefusesForeignDisksAndExistingFiles() {
        for ((disk, error) in listOf({ Disk("4K") } to "Wrong cluster size", { Disk(null) } to "no partitions",
                { Disk(null, 1) } to "No exFAT", { Disk("32M", 2) } to "more than one"))
            assertTrue(assertThrows(ExFATForeignFormatException::class.java) { EWFExFatFile(disk(), "image.E01") }.message!!.contains(error))
        val disk = Disk("32M")
        WriteImage(disk)
        assertThrows(ExFatFileAlreadyExists::class.java) { EWFExFatFile(disk, "image.E01").Create("E02") }
    }
}
