/*
 * Describes an identified disk by model, serial and firmware, located by its port's UI string.
 */
package fenroBex

import ATADevices.ATADisk
import ralmeLor.common.IDevice
import ralmeLor.common.NameId

class Device internal constructor(port: Port, disk: ATADisk) : IDevice {
    /**
     * All values are read from the disk once, so later changes to the disk are not reflected.
     */
    override val nameId = NameId.DeviceId(disk.Model(), disk.SerialNumber(), disk.FirmwareRevision())
    override val name = "${nameId.model} ${nameId.serial}"
    override val location = port.id.ToStringUI()
    override val sectorCount = disk.SectorCount()

    override val sectorSize = disk.SectorSize().toLong()
}
