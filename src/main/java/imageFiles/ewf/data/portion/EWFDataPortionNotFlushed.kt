/*
 * Represents a data portion that is still being written. It keeps its last, possibly partial chunk
 * in memory so that later writes can fill it. New chunks are created by appending an offset to the
 * table. Flush writes the sectors section, then the table, then a copy of the table, each starting
 * where the previous one ended, and returns a plain EWFDataPortion over the same sections.
 */
package imageFiles.ewf.data.portion

import imageFiles.ewf.EWFParameters
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.data.chunk.EWFChunk
import imageFiles.ewf.data.chunk.EWFChunkNotFlushed
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection

class  EWFDataPortionNotFlushed 
internal constructor(  table: EWFTableSection,   table2: EWFTableSection,   sectors: EWFSectorsSection,  io: EWFFileIo,   parameters: EWFParameters,  startOffset: Long,   portionMediaSize: Long)
:  EWFDataPortion(table,table2,sectors,io,parameters,  startOffset,   portionMediaSize){

    // Holds the chunk still being filled; GetChunk returns it instead of the base class's copy so
    // that unflushed data is visible.
    private var __LastChunk: EWFChunkNotFlushed? = null

    init {
        // An empty portion has no last chunk to resume. A full chunk (mediaLength equal to
        // chunkSize) is left to the base class, so only a partial chunk is cached.
        if(this.portionMediaSize > 0) {
            // This might Re-Read the already flushed chunk from disk
            val lastChunk = EWFChunkNotFlushed(__Table.lastChunkIndex, __Table, __Sectors, __Io, __Parameters)
            if(lastChunk.mediaLength < __Parameters.chunkSize) {
                lastChunk.ReReadCache()
                __LastChunk = lastChunk
            }
        }
    }

    override fun GetRemainingMediaSizeForWrite(mediaOffsetInSegment: Long): Long {
        // With compression on, a write is only accepted at the current end of the portion, where
        // the offset in the portion equals portionMediaSize.
        if(__Parameters.IsCompressed && GetMediaOffsetInPortion(mediaOffsetInSegment) != portionMediaSize) throw EWFIllegalArgumentException("cannot random write to file with compression enabled")
        if (mediaOffsetInSegment > mediaEndOffset)
            throw EWFIllegalArgumentException("Write to $mediaOffsetInSegment would result in a gap")
        // Room left before the portion reaches its maximum size. For example, with
        // maxPortionMediaSize 1000 and an offset of 300 in the portion, the result is 700.
        return __Parameters.maxPortionMediaSize- GetMediaOffsetInPortion(mediaOffsetInSegment)
    }

    override fun CreateNewChunk(isCompressed: Boolean): EWFChunk {
        if(__Table.numberOfChunks == 0 && __Sectors.WrittenLength != 0L) throw EWFIllegalStateException("Sectors.WrittenLength must be zero if Table sections contains no chunks.")
        // The new chunk starts where the sector data currently ends, so chunks are laid out back
        // to back in the sectors section.
        __Table.AppendChunkOffset(__Sectors.MediaDataStartOffset + __Sectors.WrittenLength, isCompressed)
        val chunk = EWFChunkNotFlushed(__Table.lastChunkIndex, __Table, __Sectors, __Io, __Parameters)
        __LastChunk = chunk
        return chunk
    }

    override fun GetChunk(index: Int): EWFChunk {
        if(index == __Table.lastChunkIndex)
            __LastChunk?.let { return it }
        return super.GetChunk(index)
    }

    private fun GetLastChunk(): EWFChunk { return GetChunk(__Table.lastChunkIndex);}

    // These Sections aren't written while the Portion is still 'open'
    fun Flush(): EWFDataPortion {
        (GetLastChunk() as? EWFChunkNotFlushed)?.Flush()
        // Order matters: the table's start is the sectors section's NextOffset, and the second
        // table starts at the first table's NextOffset.
        __Sectors.WriteSection(__Io)
        __Table.SectionStart = __Sectors.NextOffset
        __Table.WriteSection(__Io)
        __Table2.ImportSection(__Table)
        __Table2.SectionStart = __Table.NextOffset;
        __Table2.WriteSection(__Io)

        GetLastChunk()
        return EWFDataPortion(__Table, __Table2, __Sectors, __Io, __Parameters, __MediaStartOffset, portionMediaSize)
    }
}
