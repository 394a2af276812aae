package imageFiles.ewf.segment

import imageFiles.ewf.ADLER32CHECKSUM_LEN
import imageFiles.ewf.EWFParameters
import imageFiles.ewf.MaxSegmentSize
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.data.chunk.EWFChunk
import imageFiles.ewf.data.portion.EWFDataPortion
import imageFiles.ewf.data.portion.EWFDataPortionNotFlushed
import imageFiles.ewf.sections.EWFDoneSection
import imageFiles.ewf.sections.EWFNextSection
import imageFiles.ewf.sections.EWFSection
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFDataSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFVolumeSection
import imageFiles.ewf.sections.SectionType
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * One segment file: its leading sections (header, volume or data), its portions of chunks, holding the media
 * from [__MediaStartOffset] on. Offsets given to it are offsets in the whole image.
 */
class EWFSegment internal constructor(
    val io: EWFFileIo,
    private val __Parameters: EWFParameters,
    internal val __Sections: List<EWFSection>,
    portions: List<EWFDataPortion>,
    private val __MediaStartOffset: Long
) : AutoCloseable {
    private val __Portions = portions.toMutableList()

    private val __ChunkSize: Long get() = __Parameters.chunkSize.toLong()

    val volumeSection: EWFVolumeSection? get() = __Sections.filterIsInstance<EWFVolumeSection>().firstOrNull()

    val chunkCount: Int get() = __Portions.sumOf { it.chunkCount }

    fun Size(): Long = __Portions.sumOf { it.portionMediaSize }

    private fun GetPortion(offsetInSegment: Long): EWFDataPortion = __Portions.firstOrNull { offsetInSegment < it.mediaEndOffset } ?: __Portions.last()

    fun GetRemainingMediaSizeForRead(mediaOffset: Long): Long = Size() - (mediaOffset - __MediaStartOffset)

    fun Read(dst: ByteBuffer, mediaOffset: Long): Int {
        val offset = mediaOffset - __MediaStartOffset
        return GetPortion(offset).Read(dst, offset)
    }

    /**
     * How much can be written at [mediaOffset] in one go: up to the end of its chunk; 0 once no further chunk fits
     * the segment.
     */
    fun GetRemainingMediaSizeForWrite(mediaOffset: Long): Long {
        val offset = mediaOffset - __MediaStartOffset
        val portion = GetPortion(offset)
        val remaining = portion.GetRemainingMediaSizeForWrite(offset)
        val offsetInChunk = offset % __ChunkSize
        if (offset < Size() || offsetInChunk != 0L) return min(remaining, __ChunkSize - offsetInChunk)
        return if (FitsAnotherChunk(remaining <= 0)) __ChunkSize else 0
    }

    private fun FitsAnotherChunk(inNewPortion: Boolean): Boolean {
        val maxSize = __Parameters.maxSegmentSize as? MaxSegmentSize.Finite ?: return true
        if (chunkCount == 0) return true
        val last = __Portions.last()
        val tables = 2L * (EWFSection.DESCRIPTOR_SIZE + TABLE_HEADER_SIZE + 4L * (last.chunkCount + 1) + ADLER32CHECKSUM_LEN)
        val newPortion = if (inNewPortion) EWFSection.DESCRIPTOR_SIZE + tables else 0
        return last.DataEndOffset + __ChunkSize + ADLER32CHECKSUM_LEN + tables + newPortion + LAST_SECTIONS_SIZE <= maxSize.Value
    }

    fun Write(src: ByteBuffer, mediaOffset: Long): Int {
        val offset = mediaOffset - __MediaStartOffset
        var portion = GetPortion(offset)
        if (offset == Size() && offset % __ChunkSize == 0L && portion.GetRemainingMediaSizeForWrite(offset) <= 0) {
            __Portions[__Portions.lastIndex] = (portion as EWFDataPortionNotFlushed).Flush()
            portion = NewPortion(io, __Parameters, portion.EndOffset, offset)
            __Portions.add(portion)
        }
        return portion.Write(src, offset)
    }

    fun GetLastChunkInLastPortion(): EWFChunk? = __Portions.last().let { if (it.chunkCount == 0) null else it.GetChunk(it.chunkCount - 1) }

    fun UpdateDataSection(volumeSection: EWFVolumeSection) {
        for (section in __Sections.filterIsInstance<EWFDataSection>()) {
            section.Import(volumeSection)
            section.WriteSection(io)
        }
    }

    /**
     * Flushes the last portion and writes [sections] after it; a done section ends them unless a next or done does.
     */
    fun Finalize(volumeSection: EWFVolumeSection, sections: List<EWFSection>) {
        val last = __Portions.last()
        (last as? EWFDataPortionNotFlushed)?.Flush()
        var offset = last.EndOffset
        val all = if (sections.any { it is EWFNextSection || it is EWFDoneSection }) sections else sections + EWFDoneSection(0, 0, 0)
        for (section in all) {
            if (section is EWFDataSection) section.Import(volumeSection)
            section.SectionStart = offset
            section.WriteSection(io)
            offset = section.NextOffset
        }
        io.Flush()
    }

    override fun close() {
        io.close()
    }

    internal companion object {
        const val TABLE_HEADER_SIZE = 24

        // data, digest, hash and done sections
        const val LAST_SECTIONS_SIZE = 4 * EWFSection.DESCRIPTOR_SIZE + 1052 + 80 + 36

        /**
         * A new empty portion whose sectors section starts at [fileOffset].
         */
        fun NewPortion(io: EWFFileIo, parameters: EWFParameters, fileOffset: Long, mediaStartOffset: Long) = EWFDataPortionNotFlushed(
            EWFTableSection(SectionType.Table, 0, 0, 0, io),
            EWFTableSection(SectionType.Table2, 0, 0, 0, io),
            EWFSectorsSection(fileOffset, 0, 0),
            io, parameters, mediaStartOffset, 0)
    }
}
