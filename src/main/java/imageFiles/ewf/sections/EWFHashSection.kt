package imageFiles.ewf.sections

import common.DigestType
import imageFiles.ewf.data.ITransformingChannel

/**
 * The MD5 of the media data.
 */
internal class EWFHashSection(start: Long, nextOffset: Long, size: Long)
    : EWFSection(SectionType.Hash, start, nextOffset, size)
{
    var md5 = ByteArray(DigestType.MD5.byteArrayChecksumSize)

    override fun ReadSection(io: ITransformingChannel) {
        ReadBody(io).get(md5)
    }

    override fun WriteSection(io: ITransformingChannel) {
        val body = AllocateZeros(32)
        body.put(md5)
        body.clear()
        WriteFinalizeSectionDescriptor(io, io.WriteWithChecksum(body, BodyOffset))
    }
}
