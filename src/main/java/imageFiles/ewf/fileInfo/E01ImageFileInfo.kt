/*
 * Carries E01 case and device metadata on top of EWFImageFileInfo, and can build a fresh copy
 * whose model, serial and sector size come from a source device.
 */
package imageFiles.ewf.fileInfo

import ATADevices.ATADevice
import ATADevices.ATADisk

class E01ImageFileInfo(name: String,caseId: String, investigator: String, evidenceNumber: String, notes: String, description: String
                       , model: String = "",serial: String = ""
                       , compressed: Boolean = false, segmentSize: Long = 0, sectorSize: Int = 512 , length: Long
)
    : EWFImageFileInfo(
    name, caseId, investigator, evidenceNumber,notes,description,model,serial, compressed, segmentSize, sectorSize, length){

    override fun WithSourceSectorSize(device: ATADevice) :E01ImageFileInfo {
        // Model and serial fall back to the current values when the device is not an ATADisk or
        // returns null; the copy's length is reset to 0.
        val disk = device as? ATADisk
        return E01ImageFileInfo(name, caseId, investigator, evidenceNumber,notes,description,
            disk?.Model()?:model, disk?.SerialNumber()?:serial,
            compressed, segmentSize, device.SectorSize() ,
            0)
    }
}
