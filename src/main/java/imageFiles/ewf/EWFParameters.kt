package imageFiles.ewf

import imageFiles.ewf.data.EWFCompression
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.zlib.IZlib

/**
 * The fixed parameters of one image: chunk size, segment and portion limits, compression.
 */
class EWFParameters(
    val chunkSize: Int,
    val maxSegmentSize: MaxSegmentSize,
    val compressionLevel: EWFCompressionLevel,
    val type: EWFType,
    val maxPortionMediaDataSize: Long? = null
) {
    /**
     * The media bytes one sectors/table/table2 portion holds, whole chunks, at most [MAX_CHUNKS_PER_TABLE] of them.
     */
    val maxPortionMediaSize: Long = ((maxPortionMediaDataSize ?: (MAX_CHUNKS_PER_TABLE.toLong() * chunkSize)) / chunkSize).coerceAtLeast(1L) * chunkSize

    val IsCompressed: Boolean get() = compressionLevel != EWFCompressionLevel.NO_COMPRESSION

    val zlib: IZlib get() = IZlib.platformZlib

    val compression: EWFCompression = EWFCompression(this)

    companion object {
        const val MAX_CHUNKS_PER_TABLE = 16375
    }
}
