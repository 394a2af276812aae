package imageFiles.ewf.data

import common.LastUsedEntryPrioritizedCache
import common.dataSources.IDataSource
import common.extensions.ToLittleEndian
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.sections.ChunkOffsetList
import imageFiles.ewf.sections.EWFTableSection
import java.nio.ByteBuffer

/**
 * A segment file that checksums and compresses what it reads and writes.
 */
interface ITransformingChannel : IDataSource {
    val EWFTableDataManager: LastUsedEntryPrioritizedCache<EWFTableSection, ChunkOffsetList>

    fun ReadWithChecksum(dst: ByteBuffer, position: Long): Int

    fun WriteWithChecksum(src: ByteBuffer, position: Long): Int

    fun ReadCompressed(dst: ByteBuffer, compressedLength: Int, position: Long): Int

    fun WriteCompressed(src: ByteBuffer, level: EWFCompressionLevel, position: Long, alwaysWriteCompressed: Boolean): CompressedWriteResult
}

/**
 * Reads [size] bytes whose last 4 are the Adler-32 of the others; returns the others, little-endian.
 */
fun ITransformingChannel.AllocateReadWithChecksum(size: Int, position: Long): ByteBuffer {
    val buffer = ByteBuffer.allocate(size).ToLittleEndian()
    ReadWithChecksum(buffer, position)
    return buffer.slice().ToLittleEndian()
}
