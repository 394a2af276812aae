package imageFiles.ewf.sections

import imageFiles.ewf.data.ITransformingChannel
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.EWFMediaType
import java.nio.ByteBuffer
import java.util.UUID

/**
 * The media geometry: the volume section of the first segment and the data sections that copy it.
 */
abstract class EWFVolumeDataSection(type: SectionType, start: Long, nextOffset: Long, size: Long)
    : EWFSection(type, start, nextOffset, size)
{
    var mediaType = EWFMediaType.Fixed
    var chunkCount = 0
    var sectorsPerChunk = 0
    var bytesPerSector = 0
    var sectorCount = 0UL
    var compressionLevel = EWFCompressionLevel.NO_COMPRESSION
    var guid: ByteArray = UUID.randomUUID().let { ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array() }

    fun UpdateMediaSize(chunkCount: Int, sectorCount: ULong) {
        this.chunkCount = chunkCount
        this.sectorCount = sectorCount
    }

    fun Import(other: EWFVolumeDataSection) {
        mediaType = other.mediaType
        chunkCount = other.chunkCount
        sectorsPerChunk = other.sectorsPerChunk
        bytesPerSector = other.bytesPerSector
        sectorCount = other.sectorCount
        compressionLevel = other.compressionLevel
        guid = other.guid
    }

    override fun ReadSection(io: ITransformingChannel) {
        val body = ReadBody(io)
        mediaType = EWFMediaType.FromValue(body.get(0).toInt() and 0xff)
        chunkCount = body.getInt(4)
        sectorsPerChunk = body.getInt(8)
        bytesPerSector = body.getInt(12)
        sectorCount = body.getLong(16).toULong()
        if (body.limit() >= 80) {
            compressionLevel = EWFCompressionLevel.FromValue(body.get(52).toInt())
            body.position(64)
            body.get(guid)
        }
    }

    override fun WriteSection(io: ITransformingChannel) {
        val body = AllocateZeros(BODY_SIZE)
        body.put(0, mediaType.value.toByte())
        body.putInt(4, chunkCount)
        body.putInt(8, sectorsPerChunk)
        body.putInt(12, bytesPerSector)
        body.putLong(16, sectorCount.toLong())
        body.put(36, MEDIA_FLAG_IMAGE)
        body.put(52, compressionLevel.value.toByte())
        body.putInt(56, sectorsPerChunk) // error granularity
        body.position(64)
        body.put(guid)
        body.clear()
        WriteFinalizeSectionDescriptor(io, io.WriteWithChecksum(body, BodyOffset))
    }

    class EWFVolumeSection(start: Long, nextOffset: Long, size: Long) : EWFVolumeDataSection(SectionType.Volume, start, nextOffset, size)

    class EWFDataSection(start: Long, nextOffset: Long, size: Long) : EWFVolumeDataSection(SectionType.Data, start, nextOffset, size)

    companion object {
        // media type .. signature, without the checksum
        private const val BODY_SIZE = 1048
        private const val MEDIA_FLAG_IMAGE: Byte = 0x01
    }
}
