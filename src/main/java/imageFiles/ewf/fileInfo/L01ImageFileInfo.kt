/*
 * Describes an L01 image, adding a digest choice to the base image info and passing empty strings
 * for two of its string parameters.
 */
package imageFiles.ewf.fileInfo

import ATADevices.ATADevice

class L01ImageFileInfo internal constructor
    (name: String,caseId: String, investigator: String, evidenceNumber: String, notes: String, description: String
                       , compressed: Boolean = false, segmentSize: Long = 0, sectorSize: Int = 512 , length: Long
     , val Digests                  : L01HashingDigestType = L01HashingDigestType.Md5Sha1
)
    :
    EWFImageFileInfo(
    name, caseId, investigator, evidenceNumber,notes,description,"","",
    compressed, segmentSize, sectorSize, length)
{

    // The copy takes its sector size from the device, resets length to 0 and keeps every other
    // setting.
    override fun WithSourceSectorSize(device: ATADevice) =
        L01ImageFileInfo(name, caseId, investigator, evidenceNumber,notes,description,
            compressed, segmentSize, device.SectorSize() ,
            0, Digests)
}
