/*
 * Wraps an NVMe drive and an identify status, giving the base class identify bytes built from the
 * drive's model, firmware and serial text.
 */
package drives.nvme

import ATADevices.ATAIdentifyStatusWithData
import ATADevices.Enums.ATAIdentifyStatus

        class NvmeIdStatus(val Drive : NvmeDrive, idStatus: ATAIdentifyStatus) : ATAIdentifyStatusWithData(idStatus, ToIdentifyData(Drive)) {
    companion object {
        val Error = NvmeIdStatus(NvmeDrive.Empty,ATAIdentifyStatus.idsNotDetected)

        private fun ToIdentifyData(drive: NvmeDrive?) : ByteArray{
            // A null drive yields 100 zero bytes instead.
            if (drive == null)
                return ByteArray(100)
            return "${drive.Model} ${drive.Firmware}  ${drive.Serial}".toByteArray()
        }
    }
}
