package imageFiles.ewf.sections

import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.data.ITransformingChannel

/**
 * The chunk offsets of one portion (table, or its copy table2): relative to a base offset, the high bit set for a
 * compressed chunk. The offsets live in the segment's cache.
 */
class EWFTableSection(type: SectionType, start: Long, nextOffset: Long, size: Long, private val __Io: EWFFileIo)
    : EWFSection(type, start, nextOffset, size)
{
    private var __BaseOffset = 0L

    val Offsets: ChunkOffsetList get() = __Io.EWFTableDataManager.Get(this).also { it.numberOfChunks }

    val numberOfChunks: Int get() = Offsets.numberOfChunks

    val lastChunkIndex: Int get() = numberOfChunks - 1

    fun AppendChunkOffset(fileOffset: Long, isCompressed: Boolean) {
        val offsets = Offsets
        if (offsets.numberOfChunks == 0) __BaseOffset = fileOffset
        offsets.Add(ToEntry(fileOffset, isCompressed))
    }

    fun SetChunkOffset(index: Int, fileOffset: Long, isCompressed: Boolean) {
        Offsets[index] = ToEntry(fileOffset, isCompressed)
    }

    fun GetChunkFileOffset(index: Int): Long = __BaseOffset + (Offsets[index] and Int.MAX_VALUE)

    fun IsChunkCompressed(index: Int): Boolean = Offsets[index] < 0

    private fun ToEntry(fileOffset: Long, isCompressed: Boolean): Int =
        (fileOffset - __BaseOffset).toInt() or (if (isCompressed) Int.MIN_VALUE else 0)

    fun ImportSection(table: EWFTableSection) {
        __BaseOffset = table.__BaseOffset
        Offsets.LoadFrom(table.Offsets)
    }

    override fun ReadSection(io: ITransformingChannel) {
        __BaseOffset = Offsets.ReadTableMetadata().second
    }

    override fun WriteSection(io: ITransformingChannel) {
        WriteFinalizeSectionDescriptor(io, Offsets.Write(BodyOffset, __BaseOffset))
    }

    /**
     * Gives a table its offsets: read from the file for a table there, an empty list for a new one.
     */
    class ChunkOffsetListAllocator(private val __Io: EWFFileIo) : (EWFTableSection) -> ChunkOffsetList {
        override fun invoke(table: EWFTableSection): ChunkOffsetList =
            ChunkOffsetList(__Io, if (table.Size == 0L) null else table.BodyOffset)
    }
}
