package ralmeLor.common

interface IDevice {
    val nameId: NameId.DeviceId
    val name: String
    val location: String
    val sectorCount: Long
    val sectorSize: Long
}
