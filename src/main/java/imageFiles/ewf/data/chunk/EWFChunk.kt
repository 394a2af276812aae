package imageFiles.ewf.data.chunk

import common.extensions.ToLittleEndian
import imageFiles.ewf.EWFParameters
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * A chunk in the file: zlib data, or the data and its Adler-32. Its stored length runs to the next chunk or,
 * for the last one, to the end of the sectors section.
 */
open class EWFChunk internal constructor(
    val index: Int,
    protected val __Table: EWFTableSection,
    protected val __Sectors: EWFSectorsSection,
    protected val __Io: EWFFileIo,
    protected val __Parameters: EWFParameters
) {
    private var __Data: ByteBuffer? = null

    protected val __FileOffset: Long get() = __Table.GetChunkFileOffset(index)

    private val __StoredLength: Int
        get() {
            val end = if (index == __Table.lastChunkIndex) __Sectors.MediaDataStartOffset + __Sectors.WrittenLength else __Table.GetChunkFileOffset(index + 1)
            return (end - __FileOffset).toInt()
        }

    open val mediaLength: Int get() = Data().limit()

    /**
     * The media data, read once.
     */
    protected fun Data(): ByteBuffer = __Data ?: Load().also { __Data = it }

    private fun Load(): ByteBuffer {
        val storedLength = __StoredLength
        if (storedLength <= 0) return ByteBuffer.allocate(0)
        if (__Table.IsChunkCompressed(index)) {
            val data = ByteBuffer.allocate(__Parameters.chunkSize)
            __Io.ReadCompressed(data, storedLength, __FileOffset)
            return data.slice()
        }
        val data = ByteBuffer.allocate(storedLength).ToLittleEndian()
        __Io.ReadWithChecksum(data, __FileOffset)
        return data.slice()
    }

    open fun Read(dst: ByteBuffer, offsetInChunk: Int): Int {
        val data = Data()
        val length = min(dst.remaining(), data.limit() - offsetInChunk)
        dst.put(data.duplicate().limit(offsetInChunk + length).position(offsetInChunk))
        return length
    }

    /**
     * Overwrites data in place; only an uncompressed chunk keeps its stored length.
     */
    open fun Write(src: ByteBuffer, offsetInChunk: Int): Int {
        if (__Table.IsChunkCompressed(index)) throw EWFIllegalStateException("cannot overwrite compressed chunk $index")
        val data = Data()
        val length = min(src.remaining(), data.limit() - offsetInChunk)
        data.duplicate().position(offsetInChunk).put(src.duplicate().limit(src.position() + length))
        __Io.WriteWithChecksum(data.duplicate(), __FileOffset)
        return length
    }
}
