/*
 * Presents the master device of one ATA channel as a port: GPIO power, readiness, identify,
 * spin-down and sector I/O. Channel results are mapped onto DiskResult. IdentifyDevice replaces
 * the channel's master device, and __Disk re-reads it on each access, so the sector and buffer
 * calls act on the latest identified disk.
 */
package fenroBex

import ATADevices.ATAChannel
import ATADevices.ATADisk
import ATADevices.ATADiskHelper
import ATADevices.Enums.ATADeviceLocation
import ATADevices.Enums.ATAIdentifyStatus
import ATADevices.Enums.IOMode
import ATADevices.GPIO.GPIOMediator
import Common.Block
import Common.Buffers.CopyBuffer
import Common.Buffers.CopyBufferManager
import Common.DiskResultWithData
import Common.Enums.ATAResult
import Common.Enums.DiskResult
import Common.Helper
import ralmeLor.common.IDevice
import ralmeLor.common.IPort
import ralmeLor.common.NameId

class Port internal constructor(private val __Channel: ATAChannel) : IPort {
    override val id = NameId.PortId.FromATAChannel(__Channel)
    /**
     * Null when the master is not an ATADisk; reads, writes and buffer allocation then take their
     * fallback paths.
     */
    private val __Disk get() = __Channel.MasterDevice() as? ATADisk

    override val device: IDevice
        get() = __Channel.run { FromATADevice(this@Port, this.MasterDevice()) }

    /**
     * Every timeout variant, including a hang-up, collapses into DiskResult.Timeout.
     */
    override fun WaitReady(timeout: Int) = when (__Channel.WaitRDY(ATADeviceLocation.dlMaster, timeout)) {
        ATAResult.ataOk -> DiskResult.Ok
        ATAResult.ataRDYTimeout -> DiskResult.Timeout
        ATAResult.ataDRQTimeout -> DiskResult.Timeout
        ATAResult.ataHangUp -> DiskResult.Timeout
        ATAResult.ataERR -> DiskResult.Error
        ATAResult.ataUserAborted -> DiskResult.Aborted
    }

    override fun Reset() = __Channel.Reset(ATADeviceLocation.dlMaster)

    override fun SwitchPower(value: Boolean) {
        if (id.isPowerSupported)
            GPIOMediator.Instance().SetPower(id.gpioIndex, value)
    }

    override fun IdentifyDevice(timeout: Int): DiskResult {
        val identifyResult = __Channel.IdentifyDevice(ATADeviceLocation.dlMaster, timeout)
        val oldDevice = __Channel.MasterDevice()
        // The master device is replaced even when identify fails, built from the old device and
        // the identify result.
        val newDevice = ATADiskHelper.CreateDetectedDisk(__Channel, ATADeviceLocation.dlMaster, oldDevice, identifyResult)
        __Channel.SetMasterDevice(newDevice)
        return when (identifyResult.Status()) {
            ATAIdentifyStatus.idsNotDetected -> DiskResult.Error
            ATAIdentifyStatus.idsDiskDetected -> DiskResult.Ok
            // A CD-ROM counts as an error, so only disks are accepted.
            ATAIdentifyStatus.idsCDROMDetected -> DiskResult.Error
            ATAIdentifyStatus.idsTimeout -> DiskResult.Timeout
            ATAIdentifyStatus.idsAborted -> DiskResult.Aborted
        }
    }

    override fun SafePowerDown(waitFlushAfterWrite: Boolean, timeout: Int) {
        // Ports without GPIO power control are left untouched, so no spin-down is sent either.
        if (!id.isPowerSupported)
            return

        if (waitFlushAfterWrite)
            // A fixed one-second pause gives the drive time to flush after a write.
            Helper.ThreadSleep(1000)

        // Spin-down is sent only to a ready drive, but power is cut either way.
        if (__Channel.ReadStatus(ATADeviceLocation.dlMaster).IsReady())
            __Channel.SpinDown(ATADeviceLocation.dlMaster, timeout)
        SwitchPower(false)
    }

    /**
     * Steps run in order and stop at the first failure: power on, wait for attach, wait ready,
     * identify.
     */
    override fun PowerOnAndIdentify(timeout: Int, readExtendedInfo: Boolean): DiskResult {
        SwitchPower(true)
        if (!__Channel.WaitDeviceAttached())
            return DiskResult.Error

        val result = WaitReady(timeout)
        if (result != DiskResult.Ok)
            return result

        IdentifyDevice(timeout).let { idResult ->
            if (idResult == DiskResult.Aborted || idResult == DiskResult.Error)
                this.SwitchPower(false)
            return idResult
        }

    }

    /**
     * Uses DMA with a 20000 timeout; with no disk it returns an empty result instead of null.
     */
    override fun ReadSectors(range: Block) = __Disk?.ReadSectors(range.LBA(), range.CountAsInt(), IOMode.DMA, 20000)
            ?: CopyBuffer(DiskResultWithData.CreateEmpty())

    /**
     * Reports Error both when no disk is present and when the write returns null.
     */
    override fun WriteSectors(range: Block, buffer: CopyBuffer) = (__Disk?.WriteSectors(buffer, range.LBA(), range.CountAsInt(), 20000)?.DiskResult()) ?: DiskResult.Error

    override fun AllocateBuffer() = CopyBufferManager.Instance().Allocate(__Disk)

    override fun FreeBuffer(buffer: CopyBuffer) = CopyBufferManager.Instance().Free(buffer)
}
