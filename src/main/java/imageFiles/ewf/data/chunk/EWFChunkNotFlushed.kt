package imageFiles.ewf.data.chunk

import imageFiles.ewf.EWFParameters
import imageFiles.ewf.data.CompressedWriteResult
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min

/**
 * The last chunk of a portion being written: kept in memory and written out, as the last chunk of the sectors
 * section, when full or when the portion is flushed.
 */
class EWFChunkNotFlushed internal constructor(index: Int, table: EWFTableSection, sectors: EWFSectorsSection, io: EWFFileIo, parameters: EWFParameters)
    : EWFChunk(index, table, sectors, io, parameters)
{
    private val __Cache = ByteBuffer.allocate(parameters.chunkSize)

    // -1 while the cache holds nothing
    private var __Length = -1

    private var __IsDirty = false

    override val mediaLength: Int get() = if (__Length < 0) super.mediaLength else __Length

    /**
     * Loads what the file holds of this chunk into the cache.
     */
    fun ReReadCache() {
        val data = Data().duplicate()
        __Length = data.remaining()
        __Cache.clear()
        __Cache.put(data)
    }

    override fun Read(dst: ByteBuffer, offsetInChunk: Int): Int {
        if (__Length < 0) return super.Read(dst, offsetInChunk)
        val length = min(dst.remaining(), __Length - offsetInChunk)
        dst.put(__Cache.duplicate().limit(offsetInChunk + length).position(offsetInChunk))
        return length
    }

    override fun Write(src: ByteBuffer, offsetInChunk: Int): Int {
        if (__Length < 0) ReReadCache()
        if (offsetInChunk > __Length) throw EWFIllegalArgumentException("write to $offsetInChunk in chunk would result in a gap")
        val length = min(src.remaining(), __Parameters.chunkSize - offsetInChunk)
        __Cache.duplicate().position(offsetInChunk).put(src.duplicate().limit(src.position() + length))
        __Length = max(__Length, offsetInChunk + length)
        __IsDirty = true
        if (__Length == __Parameters.chunkSize) Flush()
        return length
    }

    fun Flush() {
        if (!__IsDirty) return
        val data = __Cache.duplicate().limit(__Length).position(0)
        val offset = __FileOffset
        val result = if (__Parameters.IsCompressed) __Io.WriteCompressed(data, __Parameters.compressionLevel, offset, false)
            else CompressedWriteResult(__Io.WriteWithChecksum(data, offset), false)
        __Table.SetChunkOffset(index, offset, result.isCompressed)
        __Sectors.WrittenLength = offset + result.writtenLength - __Sectors.MediaDataStartOffset
        __IsDirty = false
    }
}
