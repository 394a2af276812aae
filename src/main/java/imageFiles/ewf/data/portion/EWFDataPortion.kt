package imageFiles.ewf.data.portion

import imageFiles.ewf.EWFParameters
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.data.chunk.EWFChunk
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection
import java.nio.ByteBuffer
import kotlin.math.max

/**
 * A run of chunks: a sectors section with its table and table2, holding the media from [__MediaStartOffset]
 * (within the segment) on.
 */
open class EWFDataPortion internal constructor(
    protected val __Table: EWFTableSection,
    protected val __Table2: EWFTableSection,
    protected val __Sectors: EWFSectorsSection,
    protected val __Io: EWFFileIo,
    protected val __Parameters: EWFParameters,
    protected val __MediaStartOffset: Long,
    portionMediaSize: Long
) {
    private var __LastReadChunk: EWFChunk? = null

    var portionMediaSize = portionMediaSize
        private set

    val mediaEndOffset: Long get() = __MediaStartOffset + portionMediaSize

    val chunkCount: Int get() = __Table.numberOfChunks

    /** Where the chunk data written so far ends in the file. */
    val DataEndOffset: Long get() = __Sectors.MediaDataStartOffset + __Sectors.WrittenLength

    /** Where the portion's last section ends in the file. */
    val EndOffset: Long get() = __Table2.NextOffset

    fun GetMediaOffsetInPortion(mediaOffsetInSegment: Long): Long = mediaOffsetInSegment - __MediaStartOffset

    open fun GetRemainingMediaSizeForWrite(mediaOffsetInSegment: Long): Long {
        if (__Parameters.IsCompressed) throw EWFIllegalArgumentException("cannot random write to file with compression enabled")
        return portionMediaSize - GetMediaOffsetInPortion(mediaOffsetInSegment)
    }

    open fun CreateNewChunk(isCompressed: Boolean): EWFChunk = throw EWFIllegalStateException("cannot append to a flushed portion")

    open fun GetChunk(index: Int): EWFChunk {
        __LastReadChunk?.let { if (it.index == index) return it }
        return EWFChunk(index, __Table, __Sectors, __Io, __Parameters).also { __LastReadChunk = it }
    }

    fun Read(dst: ByteBuffer, mediaOffsetInSegment: Long): Int {
        val offset = GetMediaOffsetInPortion(mediaOffsetInSegment)
        return GetChunk((offset / __Parameters.chunkSize).toInt()).Read(dst, (offset % __Parameters.chunkSize).toInt())
    }

    fun Write(src: ByteBuffer, mediaOffsetInSegment: Long): Int {
        val offset = GetMediaOffsetInPortion(mediaOffsetInSegment)
        val index = (offset / __Parameters.chunkSize).toInt()
        val chunk = if (index == __Table.numberOfChunks) CreateNewChunk(__Parameters.IsCompressed) else GetChunk(index)
        val written = chunk.Write(src, (offset % __Parameters.chunkSize).toInt())
        portionMediaSize = max(portionMediaSize, offset + written)
        return written
    }
}
