package imageFiles.ewf.fileInfo

import ATADevices.ATADevice

/**
 * What an image is created with: case metadata, compression, segment size, and the source's sector size and length.
 */
abstract class EWFImageFileInfo(
    val name: String,
    val caseId: String,
    val investigator: String,
    val evidenceNumber: String,
    val notes: String,
    val description: String,
    val model: String,
    val serial: String,
    val compressed: Boolean,
    val segmentSize: Long,
    val sectorSize: Int,
    val length: Long
) {
    abstract fun WithSourceSectorSize(device: ATADevice): EWFImageFileInfo
}
