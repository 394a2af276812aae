/*
 * Fixed device description that reports the unknown-device id, a constant name and location, zero
 * sectors and 512-byte sectors.
 */
package fenroBex

import ralmeLor.common.IDevice
import ralmeLor.common.NameId

class UnknownDevice : IDevice
{
    override val nameId: NameId.DeviceId
        get() = DeviceNameId

    private val DeviceNameId : NameId.DeviceId
                    = NameId.UNKNOWN_DEVICE_NAME_ID

    private val Name : String
                    = "Unknown Device"

    override val name: String
        get() = Name

    private val Location : String
                    = "UNK 1"

    override val location: String
        get() = Location

    // With 0 sectors of 512 bytes, the implied capacity sectorCount * sectorSize is 0 bytes.
    private var SectorCount : Long
                    = 0L

    override val sectorCount: Long
        get() = SectorCount

    private val SectorSize = 512L

    override val sectorSize: Long
      get() = SectorSize
}
