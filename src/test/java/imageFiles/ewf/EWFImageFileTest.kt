package imageFiles.ewf

import common.dataSources.IDataSource
import common.dataSources.IDataSourceFactory
import imageFiles.ewf.enums.EWFMediaType
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.enums.ZlibResult
import imageFiles.ewf.exceptions.internal.EWFChecksumException
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException
import imageFiles.ewf.exceptions.internal.EWFMetadataMaxLengthException
import imageFiles.ewf.fileInfo.E01ImageFileInfo
import imageFiles.ewf.zlib.JVMZlib
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption.*
import java.security.MessageDigest
import java.util.Random

class EWFImageFileTest {
    @TempDir
    lateinit var dir: File

    class FileFactory(private val base: File) : IDataSourceFactory {
        class Source(val channel: FileChannel) : IDataSource {
            override fun Size() = channel.size()
            override fun Read(dstBuffer: ByteBuffer, offset: Long) = channel.read(dstBuffer, offset)
            override fun Write(srcBuffer: ByteBuffer, offset: Long) = channel.write(srcBuffer, offset)
            override fun Flush() = channel.force(false)
            override fun close() = channel.close()
        }
        override fun Open(extension: String) = Source(FileChannel.open(File("$base.$extension").toPath(), READ, WRITE))
        override fun Create(extension: String) = Source(FileChannel.open(File("$base.$extension").toPath(), READ, WRITE, CREATE_NEW))
        override fun Delete() {}
        override fun FileName() = base.name
        override fun close() {}
    }

    // chunks alternately compressible and random, the last one 3 sectors long
    private val data = Random(1).let { random -> ByteArray(5 * 32768 + 1536) { if (it / 32768 % 2 == 0) (it % 7).toByte() else random.nextInt().toByte() } }
    private val md5 = MessageDigest.getInstance("MD5").digest(data)
    private val sha1 = MessageDigest.getInstance("SHA-1").digest(data)

    private fun Create(name: String, compressed: Boolean = false, segmentSize: Long = 0, description: String = "a disk",
                       md5: ByteArray? = this.md5, sha1: ByteArray? = this.sha1): File {
        val info = E01ImageFileInfo(name, "case 7", "examiner", "ev 1", "notes", description, "model", "serial", compressed, segmentSize, 512, data.size.toLong())
        EWFFileFactory.CreateNew(FileFactory(File(dir, name)), info).use {
            assertEquals(data.size, it.Write(ByteBuffer.wrap(data), 0))
            it.SetHashes(md5, sha1)
        }
        return File(dir, "$name.E01")
    }

    private fun Open(name: String) = EWFFileFactory.OpenExisting(FileFactory(File(dir, name)), EWFType.E01)

    private fun ReadAll(image: EWFImageFileDataSource) = ByteBuffer.allocate(image.Size().toInt()).also { image.Read(it, 0) }.array()

    // The sections of a segment file as (type, start)
    private fun Sections(file: File): List<Pair<String, Long>> {
        val bytes = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        val sections = ArrayList<Pair<String, Long>>()
        var offset = 13L
        while (true) {
            val type = String(bytes.array(), offset.toInt(), 16).trimEnd('\u0000')
            sections.add(type to offset)
            if (type == "done" || type == "next") return sections
            offset = bytes.getLong(offset.toInt() + 16)
        }
    }

    @Test
    fun CreateAndReopen() {
        for (compressed in listOf(false, true)) {
            Create("image$compressed", compressed)
            Open("image$compressed").use {
                assertArrayEquals(data, ReadAll(it))
                assertEquals("case 7", it.Main.CaseNumber)
                assertEquals("a disk", it.Main.Description)
                assertEquals("serial", it.Main.Serial)
                assertArrayEquals(md5, it.Md5Hash)
                assertArrayEquals(sha1, it.Sha1Hash)
                assertEquals(EWFMediaType.Fixed, it.MediaType)
                assertEquals(64, it.SectorsPerChunk)
                assertEquals(1, it.SegmentCount)
            }
        }
    }

    @Test
    fun Errors() {
        assertThrows(EWFMetadataMaxLengthException::class.java) { Create("long", description = "x".repeat(257)) }
        val image = Create("errors", compressed = true)
        Open("errors").use {
            assertThrows(EWFIllegalArgumentException::class.java) { it.Read(ByteBuffer.allocate(1024), data.size - 512L) }
            assertThrows(EWFIllegalArgumentException::class.java) { it.Write(ByteBuffer.allocate(512), 0) }
        }
        val volume = Sections(image).first { it.first == "volume" }.second
        RandomAccessFile(image, "rw").use { it.seek(volume + 40); it.write(1) }
        assertThrows(EWFChecksumException::class.java) { Open("errors") }
        assertEquals(ZlibResult.Z_BUF_ERROR, JVMZlib().Compress2(ByteBuffer.allocate(16), ByteBuffer.wrap(data)))
        assertEquals(MaxSegmentSize.Finite(100_000), MaxSegmentSize.FromLong(100_000))
    }

    @Test
    fun ChunkTableOffsetsAndCompressedFlag() {
        val image = Create("table", compressed = true)
        val sections = Sections(image).toMap()
        val bytes = ByteBuffer.wrap(image.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        val table = sections.getValue("table").toInt() + 76
        assertEquals(6, bytes.getInt(table))
        val entries = (0 until 6).map { bytes.getInt(table + 24 + 4 * it) }
        val offsets = entries.map { bytes.getLong(table + 8) + (it and Int.MAX_VALUE) }
        assertEquals(listOf(true, false, true, false, true, false), entries.map { it < 0 })
        assertEquals(sections.getValue("sectors") + 76, offsets[0])
        assertEquals(32768L + 4, offsets[2] - offsets[1])
    }

    @Test
    fun HashPresenceAndLastSections() {
        val images = listOf(Create("both"), Create("md5", sha1 = null), Create("sha1", md5 = null), Create("none", md5 = null, sha1 = null))
        assertEquals(listOf("header2", "volume", "sectors", "table", "table2", "data", "digest", "hash", "done"), Sections(images[0]).map { it.first })
        assertEquals(listOf(listOf("digest", "hash"), listOf("digest"), emptyList()), images.drop(1).map { image -> Sections(image).map { it.first }.filter { it == "digest" || it == "hash" } })
        Open("md5").use { assertArrayEquals(md5, it.Md5Hash); assertNull(it.Sha1Hash) }
        Open("sha1").use { assertNull(it.Md5Hash); assertArrayEquals(sha1, it.Sha1Hash) }
        Open("none").use { assertNull(it.Md5Hash); assertNull(it.Sha1Hash) }
    }

    @Test
    fun Segmented() {
        Create("seg", segmentSize = 100_000)
        assertEquals(listOf("seg.E01", "seg.E02", "seg.E03"), dir.list()!!.sorted())
        Open("seg").use {
            assertEquals(3, it.SegmentCount)
            assertArrayEquals(data, ReadAll(it))
        }
        assertEquals(listOf("data", "sectors", "table", "table2", "data", "digest", "hash", "done"), Sections(File(dir, "seg.E03")).map { it.first })
    }

    private fun Run(vararg command: String, input: File? = null): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).apply { input?.let { redirectInput(it) } }.start()
        return process.inputStream.bufferedReader().readText().also { assertEquals(0, process.waitFor(), it) }
    }

    @Test
    fun EwfToolsReadWhatThisWrites() {
        val image = Create("tools", compressed = true)
        assertTrue(Regex("Case number:\\s+case 7").containsMatchIn(Run("ewfinfo", image.path)))
        val verify = Run("ewfverify", "-d", "sha1", image.path)
        assertTrue(verify.contains("MD5 hash stored in file:\t\t${md5.joinToString("") { "%02x".format(it) }}"), verify)
        assertTrue(verify.contains("ewfverify: SUCCESS"), verify)

        val raw = File(dir, "raw").apply { writeBytes(data) }
        Run("ewfacquirestream", "-q", "-c", "fast", "-C", "case 9", "-t", File(dir, "acquired").path, input = raw)
        Open("acquired").use {
            assertArrayEquals(data, ReadAll(it))
            assertEquals("case 9", it.Main.CaseNumber)
            assertArrayEquals(md5, it.Md5Hash)
        }
    }
}
