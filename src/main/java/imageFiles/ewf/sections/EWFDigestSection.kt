/*
 * Holds the MD5 and SHA1 values of a digest section, checking their lengths on assignment. It
 * reads them in order from the section body and writes them into a zero-filled body ending in a
 * checksum.
 */
package imageFiles.ewf.sections

import common.DigestType

import imageFiles.ewf.data.ITransformingChannel
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException

/**
 * This section contains the MD5 and SHA1 hash values
 */
internal class EWFDigestSection(start: Long, nextOffset: Long, size: Long)
    : EWFSection(SectionType.Digest, start, nextOffset, size)
{
    /**
     * Arrays of the wrong length are rejected, so the in-place reads in ReadSection always fill
     * exactly one digest each.
     */
    var Md5 = emptyMd5; set(value){ if (value.size != DigestType.MD5.byteArrayChecksumSize) throw EWFIllegalArgumentException("md5 length != " + DigestType.MD5.byteArrayChecksumSize); field=value }
    var Sha1 = emptySha1; set(value) { if (value.size != DigestType.SHA1.byteArrayChecksumSize) throw EWFIllegalArgumentException("sha1 length != " + DigestType.SHA1.byteArrayChecksumSize); field= value}

    companion object {
        // A new zeroed array on every access
        val emptyMd5: ByteArray get() = ByteArray(DigestType.MD5.byteArrayChecksumSize)
        val emptySha1: ByteArray get() = ByteArray(DigestType.SHA1.byteArrayChecksumSize)
    }

    override fun ReadSection(io: ITransformingChannel )
    {
        val body=  ReadBody(io)
        body.get(Md5)
        body.get(Sha1)
    }

    override fun WriteSection(io: ITransformingChannel) {
        // The body is 76 bytes: the MD5 and then SHA1 bytes, with zeros after them.
        val body = AllocateZeros( 32*2+12)
        body.put(Md5)
        body.put(Sha1)
        body.clear()

        // The section descriptor is finalized using the byte count written for the body and its
        // checksum.
        WriteFinalizeSectionDescriptor(io, io.WriteWithChecksum(body, BodyOffset))
    }
}
