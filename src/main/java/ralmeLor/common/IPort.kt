package ralmeLor.common

import Common.Enums.ATAResult
import Common.Block
import Common.Buffers.CopyBuffer
import Common.Enums.DiskResult

interface IPort {
    val id: NameId.PortId
    val device: IDevice

    fun WaitReady(timeout: Int): DiskResult
    fun Reset(): ATAResult
    fun SwitchPower(value: Boolean)
    fun IdentifyDevice(timeout: Int): DiskResult
    fun SafePowerDown(waitFlushAfterWrite: Boolean, timeout: Int)
    fun PowerOnAndIdentify(timeout: Int, readExtendedInfo: Boolean): DiskResult
    fun ReadSectors(range: Block): CopyBuffer
    fun WriteSectors(range: Block, buffer: CopyBuffer): DiskResult
    fun AllocateBuffer(): CopyBuffer
    fun FreeBuffer(buffer: CopyBuffer)
}
