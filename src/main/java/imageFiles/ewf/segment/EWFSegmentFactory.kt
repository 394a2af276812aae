package imageFiles.ewf.segment

import common.CurrentUnixSeconds
import imageFiles.ewf.EWFMetadataArgs
import imageFiles.ewf.EWFParameters
import imageFiles.ewf.MaxSegmentSize
import imageFiles.ewf.data.EWFFileIo
import imageFiles.ewf.data.chunk.EWFChunk
import imageFiles.ewf.data.portion.EWFDataPortion
import imageFiles.ewf.data.portion.EWFDataPortionNotFlushed
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.EWFMediaType
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.exceptions.internal.EWFIllegalStateException
import imageFiles.ewf.sections.EWFDigestSection
import imageFiles.ewf.sections.EWFDoneSection
import imageFiles.ewf.sections.EWFHashSection
import imageFiles.ewf.sections.EWFHeaderSection
import imageFiles.ewf.sections.EWFNextSection
import imageFiles.ewf.sections.EWFSection
import imageFiles.ewf.sections.EWFSectorsSection
import imageFiles.ewf.sections.EWFTableSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFDataSection
import imageFiles.ewf.sections.EWFVolumeDataSection.EWFVolumeSection
import imageFiles.ewf.sections.SectionType

/**
 * Creates the segment files of a new image, or reads those of an existing one.
 */
class EWFSegmentFactory(parameters: EWFParameters, private val __DataSourceFactory: EWFSegmentDataSourceFactory) : AutoCloseable {
    /** Of an existing image, known once its volume section is read. */
    var parameters = parameters
        private set

    fun CreateFirstSegment(sectorsPerChunk: Int, metadata: EWFMetadataArgs, type: EWFType): EWFSegment {
        val now = CurrentUnixSeconds().toString()
        val header = EWFHeaderSection(SectionType.Header2, FILE_HEADER_SIZE, 0, 0)
        header.main.apply {
            CaseNumber = metadata.caseId
            Description = metadata.description
            EvidenceNumber = metadata.evidenceNumber
            ExaminerName = metadata.investigator
            Notes = metadata.notes
            Model = metadata.model
            Serial = metadata.serial
            AcquiredDate = now
            SystemDate = now
        }
        val io = CreateFile(0)
        header.WriteSection(io)
        val volume = EWFVolumeSection(header.NextOffset, 0, 0).apply {
            mediaType = if (type == EWFType.L01) EWFMediaType.Logical else EWFMediaType.Fixed
            this.sectorsPerChunk = sectorsPerChunk
            bytesPerSector = type.bytesPerSectorInVolumeDataSection
            compressionLevel = parameters.compressionLevel
        }
        volume.WriteSection(io)
        return EWFSegment(io, parameters, listOf(header, volume), listOf(EWFSegment.NewPortion(io, parameters, volume.NextOffset, 0)), 0)
    }

    /**
     * A further segment: the file header and a data section (updated when the image is flushed), then its chunks.
     */
    fun CreateSegment(index: Int, mediaStartOffset: Long): EWFSegment {
        val io = CreateFile(index)
        val data = EWFDataSection(FILE_HEADER_SIZE, 0, 0)
        data.WriteSection(io)
        return EWFSegment(io, parameters, listOf(data), listOf(EWFSegment.NewPortion(io, parameters, data.NextOffset, 0)), mediaStartOffset)
    }

    private fun CreateFile(index: Int): EWFFileIo {
        val io = EWFFileIo(__DataSourceFactory.Create(index), parameters)
        val fileHeader = EWFSection.AllocateZeros(FILE_HEADER_SIZE.toInt())
        fileHeader.put(parameters.type.signature).put(1).putShort((index + 1).toShort())
        io.Write(fileHeader.clear(), 0)
        return io
    }

    /**
     * Reads the segments from the first on until one ends with a done section; returns them and the sections
     * that follow the chunks in the last one.
     */
    fun ReadSegments(): Pair<List<EWFSegment>, List<EWFSection>> {
        val segments = ArrayList<EWFSegment>()
        val closers = ArrayList<() -> Any?>()
        try {
            var mediaStartOffset = 0L
            while (true) {
                val io = EWFFileIo(__DataSourceFactory.Open(segments.size), parameters)
                closers.add(EWFSegmentFactoryReadSegmentsClosure3x1(io))
                val (segment, lastSections) = ReadSegment(io, segments.size, mediaStartOffset)
                closers[closers.lastIndex] = EWFSegmentFactoryReadSegmentsClosure2x1(segment)
                segments.add(segment)
                if (lastSections.any { it is EWFDoneSection }) return segments to lastSections
                mediaStartOffset += segment.Size()
            }
        } catch (ex: Throwable) {
            closers.forEach { it() }
            throw ex
        }
    }

    private fun ReadSegment(io: EWFFileIo, index: Int, mediaStartOffset: Long): Pair<EWFSegment, List<EWFSection>> {
        val fileHeader = EWFSection.AllocateZeros(FILE_HEADER_SIZE.toInt())
        io.Read(fileHeader, 0)
        if (!fileHeader.array().copyOf(8).contentEquals(parameters.type.signature)) throw EWFIllegalStateException("segment ${index + 1} is not an ${parameters.type} file")

        val sections = ArrayList<EWFSection>()
        var offset = FILE_HEADER_SIZE
        while (true) {
            val (name, next, size) = EWFSection.ReadDescriptor(io, offset)
            val type = SectionType.entries.firstOrNull { it.Name == name }
            val section = when (type) {
                SectionType.Header, SectionType.Header2 -> EWFHeaderSection(type, offset, next, size)
                SectionType.Volume -> EWFVolumeSection(offset, next, size)
                SectionType.Data -> EWFDataSection(offset, next, size)
                SectionType.Sectors -> EWFSectorsSection(offset, next, size)
                SectionType.Table, SectionType.Table2 -> EWFTableSection(type, offset, next, size, io)
                SectionType.Hash -> EWFHashSection(offset, next, size)
                SectionType.Digest -> EWFDigestSection(offset, next, size)
                SectionType.Next -> EWFNextSection(offset, next, size)
                SectionType.Done -> EWFDoneSection(offset, next, size)
                null -> null
            }
            section?.ReadSection(io)
            section?.let { sections.add(it) }
            if (type == SectionType.Next || type == SectionType.Done) break
            if (next <= offset) throw EWFIllegalStateException("section at $offset points back to $next")
            offset = next
        }

        if (index == 0) {
            val volume = sections.filterIsInstance<EWFVolumeSection>().firstOrNull() ?: throw EWFIllegalStateException("no volume section found")
            parameters = EWFParameters(volume.sectorsPerChunk * volume.bytesPerSector, parameters.maxSegmentSize, volume.compressionLevel, parameters.type, parameters.maxPortionMediaDataSize)
        }

        val isLast = sections.lastOrNull() is EWFDoneSection
        val firstSectors = sections.indexOfFirst { it is EWFSectorsSection }
        val lastTable = sections.indexOfLast { it is EWFTableSection }
        if (firstSectors < 0 || lastTable < firstSectors) throw EWFIllegalStateException("segment ${index + 1} holds no chunks")

        val sectorsIndexes = (firstSectors..lastTable).filter { sections[it] is EWFSectorsSection }
        var portionStart = 0L
        val portions = sectorsIndexes.map { i ->
            val sectors = sections[i] as EWFSectorsSection
            val tables = sections.drop(i + 1).takeWhile { it is EWFTableSection }.map { it as EWFTableSection }
            val table = tables.firstOrNull() ?: throw EWFIllegalStateException("sectors section at ${sectors.SectionStart} has no table")
            val table2 = tables.getOrElse(1) { table }
            val chunks = table.numberOfChunks
            val size = if (chunks == 0) 0L else (chunks - 1L) * parameters.chunkSize + EWFChunk(chunks - 1, table, sectors, io, parameters).mediaLength
            val portion = if (isLast && i == sectorsIndexes.last()) EWFDataPortionNotFlushed(table, table2, sectors, io, parameters, portionStart, size)
                else EWFDataPortion(table, table2, sectors, io, parameters, portionStart, size)
            portionStart += size
            portion
        }
        return EWFSegment(io, parameters, sections.subList(0, firstSectors), portions, mediaStartOffset) to sections.subList(lastTable + 1, sections.size)
    }

    override fun close() {
        __DataSourceFactory.close()
    }

    companion object {
        const val FILE_HEADER_SIZE = 13L

        private const val DEFAULT_CHUNK_SIZE = 64 * 512

        fun FromExistingFiles(dataSourceFactory: EWFSegmentDataSourceFactory, segmentSize: MaxSegmentSize, maxPortionMediaDataSize: Long?) =
            EWFSegmentFactory(EWFParameters(DEFAULT_CHUNK_SIZE, segmentSize, EWFCompressionLevel.NO_COMPRESSION, dataSourceFactory.type, maxPortionMediaDataSize), dataSourceFactory)
    }
}
