package drives.nvme

import ATADevices.ATAChannel
import ATADevices.Enums.ATADeviceLocation
import ATADevices.Enums.ATAIdentifyStatus
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NvmeChannel(private val __BusSlot: String, private val __MemoryAddress: Long) : ATAChannel(CHANNEL_NAME, -1) {
    private var __DeviceId = -1

    @Synchronized
    fun OpenDevice(): Int {
        if (__DeviceId < 0)
            __DeviceId = Native.OpenDevice(__BusSlot, __MemoryAddress)
        return __DeviceId
    }

    @Synchronized
    fun CloseDevice() {
        if (__DeviceId >= 0)
            Native.CloseDevice(__DeviceId)
        __DeviceId = -1
    }

    override fun IdentifyDevice(location: ATADeviceLocation, timeout: Int): NvmeIdStatus {
        val controllerData = Identify(CNS_CONTROLLER, 0)
        val namespaceData = Identify(CNS_NAMESPACE, NAMESPACE_ID)
        if (controllerData == null || namespaceData == null) {
            SetMasterDevice(null)
            return NvmeIdStatus.Error
        }

        val drive = NvmeDrive(IdControllerData(controllerData), IdNamespaceData(namespaceData), NAMESPACE_ID)
        SetMasterDevice(NvmeDisk(drive, this))
        return NvmeIdStatus(drive, ATAIdentifyStatus.idsDiskDetected)
    }

    private fun Identify(cns: Long, namespaceId: Int): ByteBuffer? {
        val deviceId = OpenDevice()
        if (deviceId < 0)
            return null

        val command = NvmeAdminCommand(IDENTIFY_COMMAND, namespaceId.toLong(), IDENTIFY_DATA_LEN, cns)
        val buffer = ByteBuffer.allocateDirect(IDENTIFY_DATA_LEN.toInt()).order(ByteOrder.LITTLE_ENDIAN)
        val result = Native.ExecuteAdminCommand(
            deviceId, command.opcode, command.namespaceId, command.dataLen, command.dw10, command.dw11, buffer)
        return if (result == 0) buffer else null
    }

    companion object {
        private const val CHANNEL_NAME = "NVMe"
        private const val IDENTIFY_COMMAND: Byte = 0x06
        private const val IDENTIFY_DATA_LEN = 4096L
        private const val CNS_NAMESPACE = 0x00L
        private const val CNS_CONTROLLER = 0x01L
        private const val NAMESPACE_ID = 1
    }
}
