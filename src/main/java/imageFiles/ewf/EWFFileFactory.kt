/*
 * Opens existing EWF images and creates new ones, returning an EWFImageFileDataSource built from
 * an EWFSegmentFactory. Each public entry point wraps the caller's IDataSourceFactory in an
 * EWFSegmentDataSourceFactory for the chosen EWFType. It then delegates to an internal overload
 * that also accepts a per-portion media data size limit. Opening reads the segments and their
 * trailing sections from existing files. Creating writes a first segment and prepares the sections
 * that close the last segment.
 */
package imageFiles.ewf

import common.dataSources.IDataSourceFactory
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.EWFType
import imageFiles.ewf.fileInfo.E01ImageFileInfo
import imageFiles.ewf.fileInfo.EWFImageFileInfo
import imageFiles.ewf.sections.EWFDoneSection
import imageFiles.ewf.sections.EWFSection
import imageFiles.ewf.sections.EWFVolumeDataSection
import imageFiles.ewf.segment.EWFSegmentDataSourceFactory
import imageFiles.ewf.segment.EWFSegmentFactory

object EWFFileFactory {
    /**
     * Chunk size in sectors used by the public CreateNew; it is multiplied by the type's bytes per
     * sector to give the chunk size in bytes.
     */
    private const val DEFAULT_SECTORS_PER_CHUNK = 64

    /**
     * Segment size defaults to Unlimited, and no per-portion media data size limit is applied.
     */
    fun OpenExisting(dataSourceFactory: IDataSourceFactory, ewfType: EWFType,
                     segmentSize: MaxSegmentSize = MaxSegmentSize.Unlimited
    ): EWFImageFileDataSource = OpenExisting(EWFSegmentDataSourceFactory(dataSourceFactory, ewfType), segmentSize, null)

    internal fun OpenExisting(
        dataSourceFactory: EWFSegmentDataSourceFactory,
        segmentSize: MaxSegmentSize,
        maxPortionMediaDataSize: Long?
    ): EWFImageFileDataSource {
        val segmentFactory = EWFSegmentFactory.FromExistingFiles(dataSourceFactory, segmentSize, maxPortionMediaDataSize)
        // The segment factory is closed only when reading fails, and the exception is rethrown
        // unchanged; on success the factory is handed to the returned data source.
        try {
            val (segments, afterDataSections) = segmentFactory.ReadSegments()
            return EWFImageFileDataSource(segments, segmentFactory, false, afterDataSections)
        }
        catch (ex: Throwable) {
            segmentFactory.close()
            throw ex
        }
    }

    fun CreateNew(dataSourceFactory: IDataSourceFactory, fileInfo: EWFImageFileInfo): EWFImageFileDataSource {
        // A compressed flag selects GOOD_COMPRESSION; otherwise no compression is used.
        val compressionLevel = if(fileInfo.compressed) EWFCompressionLevel.GOOD_COMPRESSION else EWFCompressionLevel.NO_COMPRESSION
        // Any file info that is not an E01ImageFileInfo is written as L01.
        val ewfType = if(fileInfo is E01ImageFileInfo) EWFType.E01 else EWFType.L01
        val factory = EWFSegmentDataSourceFactory(dataSourceFactory, ewfType)

        return CreateNew(factory,
            DEFAULT_SECTORS_PER_CHUNK,
            EWFMetadataArgs(
                fileInfo.caseId,
                fileInfo.description,
                fileInfo.evidenceNumber,
                fileInfo.investigator,
                fileInfo.notes,
                fileInfo.model,
                fileInfo.serial),
            compressionLevel,
            MaxSegmentSize.FromLong(fileInfo.segmentSize),
            type = ewfType
        )
    }

    internal fun CreateNew(
        dataSourceFactory: EWFSegmentDataSourceFactory,
        sectorsPerChunk: Int,
        metadata: EWFMetadataArgs,
        compressionLevel: EWFCompressionLevel,
        maxSegmentSize: MaxSegmentSize,
        maxPortionMediaDataSize: Long? = null,
        type: EWFType
    ): EWFImageFileDataSource {
        // The first argument is the chunk size in bytes; with 64 sectors and 512 bytes per sector
        // it would be 32768.
        val parameters = EWFParameters(
            sectorsPerChunk * type.bytesPerSectorInVolumeDataSection,
            maxSegmentSize,
            compressionLevel,
            type,
            maxPortionMediaDataSize
        )
        val segmentFactory = EWFSegmentFactory(parameters, dataSourceFactory)
        val firstSegment = segmentFactory.CreateFirstSegment(sectorsPerChunk, metadata, type)
        val lastSegmentSections = ArrayList<EWFSection>()
        if(type == EWFType.L01) {
            throw NotImplementedError()
        }
        else {
            // The data section and then the done section make up the last segment's trailing
            // sections, in that order, and are created without dimensions.
            lastSegmentSections.add(EWFSection.MakeWithoutDimensions<EWFVolumeDataSection.EWFDataSection>())
            lastSegmentSections.add(EWFSection.MakeWithoutDimensions<EWFDoneSection>())
        }
        return EWFImageFileDataSource(listOf(firstSegment), segmentFactory, true, lastSegmentSections)
    }
}
