/*
 * Presents one or more EWF segments as a single byte-addressable data source, mapping a media
 * offset to a segment by adding up segment sizes in list order. Reads and writes share a loop that
 * splits one buffer into transfers, each limited to what the current segment can take. A write
 * with no room left finalizes the segment and appends a new one from the factory. Hash, digest and
 * done sections meant for the end of the last segment sit in a separate list that SetHashes edits
 * and Flush reorders and writes. A dirty flag, set by writes and hash changes, makes close flush
 * before closing every segment.
 */
package imageFiles.ewf

import common.DigestType
import common.dataSources.AbstractDataSource

import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.EWFMediaType
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.exceptions.internal.EWFIllegalArgumentException
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException
import imageFiles.ewf.sections.EWFDigestSection
import imageFiles.ewf.sections.EWFDoneSection
import imageFiles.ewf.sections.EWFHashSection
import imageFiles.ewf.sections.EWFHeaderSection
import imageFiles.ewf.sections.EWFNextSection
import imageFiles.ewf.sections.EWFSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFDataSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFVolumeSection
import imageFiles.ewf.sections.headerSectionCategories.MainCategory
import imageFiles.ewf.segment.EWFSegment
import imageFiles.ewf.segment.EWFSegmentFactory

import java.nio.ByteBuffer

import kotlin.math.min
import kotlin.reflect.KProperty0

/**
 * Represents an EWF image file made of one or more segments.
 */
class EWFImageFileDataSource(
    segments: List<EWFSegment>,
    private val __SegmentsFactory: EWFSegmentFactory,
    isDirty: Boolean,
    lastSegmentSections: List<EWFSection>,
) : AbstractDataSource() {
    /**
     * This block is declared before the two list fields, so it runs before they are initialized.
     * An empty segment list fails with IllegalArgumentException before any copy is made.
     */
    init {
        __IsDirty = isDirty
        require(segments.isNotEmpty())
    }

    /**
     * Mutable copy of the sections to append to the last segment on Flush, so edits here never
     * change the caller's list.
     */
    private val __LastSegmentSections: MutableList<EWFSection> = lastSegmentSections.toMutableList()

    /**
     * Mutable copy, because GetSegmentForWrite appends new segments to it as writes run past the
     * end.
     */
    private val __Segments: MutableList<EWFSegment> = segments.toMutableList()

    /**
     * The segments of the E01 file.
     */
    internal val Segments: List<EWFSegment> get() = __Segments

    /**
     * The file format type of the image file.
     */
    val EwfType: EWFType = __SegmentsFactory.parameters.type

    /**
     * Gets the size of a chunk, in bytes. A chunk is a fixed length block of data within the image.
     */
    val ChunkSize: Int = __SegmentsFactory.parameters.chunkSize

    /**
     * Gets the first volume section found in the segments.
     */
    private val __VolumeSection get() = __Segments.flatMap { it.__Sections }.filterIsInstance<EWFVolumeSection>().firstOrNull() ?: throw EWFIllegalStateException("no volume section found")

    val IsSegmented: Boolean get() = __Segments.size > 1

    val SegmentSize: Long
        get() {
            // A finite configured maximum always wins. Otherwise the first segment's I/O size
            // stands for the segment size once there are several segments, and a single segment
            // reports the Unlimited value.
            val maxSegmentSize = __SegmentsFactory.parameters.maxSegmentSize
            if (maxSegmentSize is MaxSegmentSize.Finite) return maxSegmentSize.Value
            return if (IsSegmented) __Segments.first().io.Size() else MaxSegmentSize.Unlimited.Value
        }

    /**
     * Synchronized value of sectors per chunk, taken from the [EWFVolumeSection].
     */
    @get:Synchronized
    val SectorsPerChunk
        get() = __VolumeSection.sectorsPerChunk

    /**
     * Synchronized [Int] value of segment count.
     */
    @get:Synchronized
    val SegmentCount
        get() = __Segments.size

    /**
     * Synchronized [ByteArray] value of MD5 hash.
     */
    @get:Synchronized
    val Md5Hash: ByteArray?
        get() {
            // The digest section is preferred over the hash section.
            return GetHash<EWFDigestSection>(this::Md5Hash) ?: GetHash<EWFHashSection>(this::Md5Hash)
        }

    /**
     * Synchronized [ByteArray] value of SHA1 hash.
     */
    @get:Synchronized
    val Sha1Hash: ByteArray?
        get() {
            // Only the digest section is queried here, because GetHash reads SHA1 from no other
            // section type.
            return GetHash<EWFDigestSection>(this::Sha1Hash)
        }

    /**
     * Synchronized [EWFMediaType] value of EWF format source data.
     */
    @get:Synchronized
    val MediaType: EWFMediaType
        get() = __Segments.flatMap { it.__Sections }.filterIsInstance<EWFVolumeSection>().firstOrNull()!!.mediaType

    /**
     * Synchronized [EWFCompressionLevel] value of compression level chosen.
     */
    @get:Synchronized
    val CompressionMode: EWFCompressionLevel
        get() = __Segments.flatMap { it.__Sections }.filterIsInstance<EWFVolumeSection>().firstOrNull()!!.compressionLevel

    /**
     * Throws NullPointerException through !! when no segment holds a header section; MediaType and
     * CompressionMode do the same without a volume section.
     */
    @get:Synchronized
    val Main: MainCategory get() = __Segments.flatMap { it.__Sections }.filterIsInstance<EWFHeaderSection>().firstOrNull()!!.main

    /**
     * Searches segments for a [EWFDoneSection], then the last segment sections.
     */
    @get:Synchronized
    internal val DoneSection: EWFDoneSection? get() =
        __Segments
            .flatMap { it.__Sections }
            .filterIsInstance<EWFDoneSection>()
            .firstOrNull()
            ?: __LastSegmentSections.filterIsInstance<EWFDoneSection>().firstOrNull()

    /**
     * The flag is set before writing, so close still flushes when a write throws partway through.
     */
    @Synchronized
    override fun WriteInternal(srcBuffer: ByteBuffer, offset: Long): Int {
        __IsDirty = true
        return Io(srcBuffer, offset) { buffer, mediaOffset -> WriteIteration(buffer, mediaOffset) }
    }

    @Synchronized
    override fun ReadInternal(dstBuffer: ByteBuffer, offset: Long): Int {
        return Io(dstBuffer, offset) { buffer, mediaOffset -> ReadIteration(buffer, mediaOffset) }
    }

    /**
     * Narrows the limit so the slice covers only what this segment accepts at mediaOffset. For
     * example, with 10000 bytes remaining and 4096 left in the segment, 4096 bytes are written and
     * Io calls again at mediaOffset + 4096.
     */
    private fun WriteIteration(src: ByteBuffer, mediaOffset: Long): Int {
        val segment = GetSegmentForWrite(mediaOffset)
        val remainingInSegment = segment.GetRemainingMediaSizeForWrite(mediaOffset)
        val writeSize = min(src.remaining().toLong(), remainingInSegment)
        src.limit(src.position() + writeSize.toInt())
        return segment.Write(src.slice(), mediaOffset)
    }

    /**
     * Unlike WriteIteration, this passes dst itself rather than a slice once its limit has been
     * narrowed.
     */
    private fun ReadIteration(dst: ByteBuffer, mediaOffset: Long): Int {
        val segment = GetSegmentForRead(mediaOffset)
        val remainingInSegment = segment.GetRemainingMediaSizeForRead(mediaOffset)
        val readSize = min(dst.remaining().toLong(), remainingInSegment).toInt()
        dst.limit(dst.position() + readSize)
        return segment.Read(dst, mediaOffset)
    }

    /**
     * Each pass resets the position to just after the bytes already moved and restores the limit
     * that the previous transfer narrowed. For a 6000-byte buffer whose first transfer moves 4000
     * bytes, the second pass starts at pos + 4000 and mediaOffset + 4000. At the end the caller's
     * position and limit are put back, and the total count is returned.
     */
    private inline fun Io(buffer: ByteBuffer, mediaOffset: Long, transfer: (ByteBuffer, Long) -> Int): Int {
        val lim = buffer.limit()
        val pos = buffer.position()
        val toRead = buffer.remaining()

        var read = 0
        while (read < toRead) {
            buffer.position(pos + read).limit(lim)
            read += transfer(buffer, mediaOffset + read)
        }

        buffer.position(pos)
        buffer.limit(lim)
        return read
    }

    /**
     * An offset at or beyond Size() matches no segment and throws.
     */
    private fun GetSegmentForRead(offsetInImage: Long): EWFSegment {
        return FindSegmentForOffset(offsetInImage) ?: throw EWFIllegalArgumentException("offset $offsetInImage is out of bounds")
    }

    /**
     * An offset past the end falls to the last segment, which is how appending works. When that
     * segment has no write room left, it is finalized with a next section and must end with a full
     * chunk. A new segment is then created, numbered by the current segment count and given the
     * current total size, and added to the list.
     */
    private fun GetSegmentForWrite(mediaOffset: Long): EWFSegment {
        val segment = FindSegmentForOffset(mediaOffset) ?: __Segments.last()
        if (segment.GetRemainingMediaSizeForWrite(mediaOffset) <= 0) {
            segment.Finalize(__VolumeSection, listOf(EWFNextSection(0, 0, 0)))
            if (segment.GetLastChunkInLastPortion().let { it == null || it.mediaLength != __SegmentsFactory.parameters.chunkSize }) throw EWFIllegalStateException("Last chunk in just flushed segment is not full.")
            return __SegmentsFactory.CreateSegment(__Segments.size, Size()).also { __Segments.add(it) }
        }
        return segment
    }

    /**
     * With segment sizes 100 and 200, offset 250 skips the first segment (100 > 250 fails) and
     * matches the second (300 > 250). Offset 300 matches none and returns null.
     */
    private fun FindSegmentForOffset(offsetInImage: Long): EWFSegment? {
        var accumulator = 0L
        for (segment in __Segments) {
            if ((accumulator + segment.Size()) > offsetInImage) return segment
            accumulator += segment.Size()
        }
        return null
    }

    /**
     * Only E01 images are accepted, and each digest must have its exact length. Both null removes
     * both sections. SHA1 alone drops the hash section and stores the emptyMd5 placeholder in the
     * digest. When MD5 is given, it goes to both the hash and digest sections, with emptySha1 as
     * the placeholder if SHA1 is absent.
     */
    @Synchronized
    fun SetHashes(md5: ByteArray?, sha1: ByteArray?) {
        require(EwfType == EWFType.E01)
        require(md5 == null || md5.size == DigestType.MD5.byteArrayChecksumSize)
        require(sha1 == null || sha1.size == DigestType.SHA1.byteArrayChecksumSize)

        when {
            md5 == null && sha1 == null -> ClearHashes()

            md5 == null && sha1 != null -> {
                RemoveLastSegmentSection<EWFHashSection>()
                GetOrCreateLastSegmentSection<EWFDigestSection>().also {
                    it.Md5 = EWFDigestSection.emptyMd5
                    it.Sha1 = sha1
                }
            }

            md5 != null && sha1 == null -> {
                GetOrCreateLastSegmentSection<EWFHashSection>().md5 = md5
                GetOrCreateLastSegmentSection<EWFDigestSection>().also {
                    it.Md5 = md5
                    it.Sha1 = EWFDigestSection.emptySha1
                }
            }

            md5 != null && sha1 != null -> {
                GetOrCreateLastSegmentSection<EWFHashSection>().md5 = md5
                GetOrCreateLastSegmentSection<EWFDigestSection>().also {
                    it.Md5 = md5
                    it.Sha1 = sha1
                }
            }
        }

        __IsDirty = true
    }

    /**
     * Removes every digest and hash section from the pending last-segment sections.
     */
    private fun ClearHashes() {
        __IsDirty = true
        RemoveLastSegmentSection<EWFDigestSection>()
        RemoveLastSegmentSection<EWFHashSection>()
    }

    /**
     * Moves the data section to the front, then the digest, hash and done sections to the end, in that order.
     */
    private fun AdjustLastSegmentSectionsOrder() {
        // Extract sections
        val data = __LastSegmentSections.filterIsInstance<EWFDataSection>().firstOrNull()
        // Only the first section of each type is moved. Because each move appends, the tail ends
        // as digest, hash, done, and any other sections stay between the data section and that
        // tail.
        val done = __LastSegmentSections.filterIsInstance<EWFDoneSection>().firstOrNull()
        val digest = __LastSegmentSections.filterIsInstance<EWFDigestSection>().firstOrNull()
        val hash = __LastSegmentSections.filterIsInstance<EWFHashSection>().firstOrNull()

        // Reorder
        data?.apply {
            __LastSegmentSections.remove(data)
            __LastSegmentSections.add(0, data)
        }
        digest?.apply {
            __LastSegmentSections.remove(digest)
            __LastSegmentSections.add(digest)
        }
        hash?.apply {
            __LastSegmentSections.remove(hash)
            __LastSegmentSections.add(hash)
        }
        done?.apply {
            __LastSegmentSections.remove(done)
            __LastSegmentSections.add(done)
        }
    }

    /**
     * Finds [T] in [__LastSegmentSections].
     */
    private inline fun <reified T> GetLastSegmentSection(): T? {
        return __LastSegmentSections.filterIsInstance<T>().firstOrNull()
    }

    /**
     * Removes [T] from [__LastSegmentSections].
     */
    private inline fun <reified T> RemoveLastSegmentSection(): Boolean {
        // Removes every section of type T, not only the first, and returns whether any was
        // removed.
        return __LastSegmentSections.removeAll { it is T }
    }

    /**
     * Returns the first [T] found in [__LastSegmentSections], or creates and adds a new one.
     */
    private inline fun <reified T : EWFSection> GetOrCreateLastSegmentSection(): T {
        return GetLastSegmentSection<T>() ?: run {
            // The new section is appended at the end; Flush later puts it in its final place.
            val section = EWFSection.MakeWithoutDimensions<T>()
            __LastSegmentSections.add(section)
            section
        }
    }

    /**
     * Recomputed on every call by summing segment sizes, so it grows as GetSegmentForWrite appends
     * segments.
     */
    @Synchronized
    override fun Size(): Long = __Segments.fold(0L) { acc, segment -> acc + segment.Size() }

    /**
     * Reads the requested hash from the first [T] in [__LastSegmentSections]; an all-zero hash counts as absent.
     */
    private inline fun <reified T> GetHash(property: KProperty0<ByteArray?>): ByteArray? {
        // The property is used only for its name and is never invoked. A name and section type
        // pair not handled here throws UnsupportedOperationException. A hash made of zero bytes
        // only comes back as null, which lets Md5Hash fall back from the digest section to the
        // hash section.
        return GetLastSegmentSection<T>()?.let { section ->
            val bytes = when (property.name) {
                "Md5Hash" -> when (T::class) {
                    EWFHashSection::class -> (section as EWFHashSection).md5
                    EWFDigestSection::class -> (section as EWFDigestSection).Md5
                    else -> throw UnsupportedOperationException()
                }
                "Sha1Hash" -> when (T::class) {
                    EWFDigestSection::class -> (section as EWFDigestSection).Sha1
                    else -> throw UnsupportedOperationException()
                }
                else -> throw UnsupportedOperationException()
            }

            if (bytes.all { it == 0x00.toByte() }) null else bytes
        }
    }

    /**
     * Reorders the pending sections first, so the list handed to Finalize below is already in its
     * final order. Then the first segment's volume section is rewritten with the chunk count
     * summed over all segments and a sector count equal to Size() divided by the type's bytes per
     * sector.
     */
    override fun Flush() {
        AdjustLastSegmentSectionsOrder()

        // Updates the chunk count and total sector count in the first segment's volume section.
        __Segments.firstOrNull()?.let { segment ->
            segment.volumeSection?.UpdateMediaSize(
                __Segments.sumOf { it.chunkCount },
                (Size() / EwfType.bytesPerSectorInVolumeDataSection).toULong(),
            )
            // Writes to the first segment's own I/O, whichever segment is last.
            segment.volumeSection?.WriteSection(segment.io)
        }

        // Let the data section inherit the first segment's volume section.
        GetLastSegmentSection<EWFDataSection>()?.let { section ->
            __Segments.firstOrNull()?.volumeSection?.let { section.Import(it) }
        }

        // With more than one segment, done sections are dropped from the pending list before the
        // last segment is finalized.
        if (IsSegmented) {
            __LastSegmentSections.removeAll { it is EWFDoneSection }
        }

        // Every segment's data section is refreshed from the volume section before the last
        // segment is finalized with the pending sections, and only then does the base flush run.
        __Segments.forEach { it.UpdateDataSection(__VolumeSection) }
        __Segments.lastOrNull()?.Finalize(__VolumeSection, __LastSegmentSections)

        super.Flush()
    }

    /**
     * Flushes only when dirty. The finally block closes every segment and the base source even
     * when Flush throws.
     */
    @Synchronized
    override fun close() {
        try {
            if (__IsDirty) Flush()
        } finally {
            for (segment in __Segments) segment.close()
            super.close()
        }
    }
}
