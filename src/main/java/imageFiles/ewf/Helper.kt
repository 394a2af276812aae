/*
 * Small helpers for the EWF image code: they map zlib status integers to ZlibResult, find the
 * first section of a given type across a segment list, build uppercase UUID strings without
 * hyphens, and convert stored GUID bytes into a java.util.UUID.
 */
package imageFiles.ewf

import imageFiles.ewf.enums.ZlibResult
import imageFiles.ewf.segment.EWFSegment
import java.nio.ByteBuffer
import java.util.Locale
import java.util.UUID

const val ADLER32CHECKSUM_LEN = 4

/**
 * The !! throws a NullPointerException when no ZlibResult has this value.
 */
internal fun Int.ToZlibResult(): ZlibResult = ZlibResult.values().firstOrNull { it.value == this }!!

internal inline fun <reified T> List<EWFSegment>.firstSectionOfType(): T? =
    this.firstNotNullOfOrNull { it.__Sections.firstNotNullOfOrNull { field -> field as? T } }

internal fun EwfUuid(): String = UUID.randomUUID().toString().uppercase(Locale.ROOT).replace("-", "")

// The first three GUID fields are stored little-endian; UUID expects big-endian
internal fun UUIDFromGuidBytes(guidBytes: ByteArray): UUID {
    var bb = ByteBuffer.wrap(guidBytes)
    val data1 = ByteArray(4)
    bb.get(data1)
    data1.reverse()
    val data2 = ByteArray(2)
    bb.get(data2)
    data2.reverse()
    val data3 = ByteArray(2)
    bb.get(data3)
    data3.reverse()
    // The last eight bytes keep their stored order, and ByteBuffer reads them big-endian by
    // default.
    val data4 = bb.long
    bb = ByteBuffer.wrap(ByteArray(8))
    bb.put(data1)
    bb.put(data2)
    bb.put(data3)
    bb.rewind()
    val data123 = bb.long
    return UUID(data123, data4)
}
