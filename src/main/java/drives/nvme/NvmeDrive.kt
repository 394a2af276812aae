/*
 * Turns parsed controller and namespace identify data into drive properties and builds the admin
 * commands NvmeDisk sends. Sector size, count and the per-IO sector limit come from that data;
 * Empty is built from zeroed 4096-byte buffers with namespace id -1.
 */
package drives.nvme

import java.nio.ByteBuffer

class NvmeDrive(val ControllerData:IdControllerData, val NamespaceData:IdNamespaceData, val NamespaceId: Int) {
    companion object{
        val Empty = NvmeDrive(IdControllerData(ByteBuffer.allocate(4096)),
                              IdNamespaceData(ByteBuffer.allocate(4096)), -1)
    }

    val SectorCount = NamespaceData.namespaceSize
    val SectorSize = NamespaceData.lbaDataSize.toInt()
    val PhysicalSectorSize = SectorSize
    /**
     * Bytes per transfer over sector size, e.g. 131072 / 512 = 256; a result of zero or less falls
     * back to 256.
     */
    val MaxTransferSize = (ControllerData.maximumDataTransferSizeInBytes / SectorSize).takeIf{it >0} ?: 256
    val Model = ControllerData.model
    val Firmware = ControllerData.firmware
    val Serial = ControllerData.serial
    val VendorId = ControllerData.pciVendorId

    fun CreateReadSmartControllerCommand() : NvmeAdminCommand{
        return GetLogPageCommand(SMART_LOG_ID)
    }

    fun CreateFormatCommand (secureEraseSettings: FormatNvmeMode) : NvmeAdminCommand {
        return NvmeAdminCommand(opcode = FORMAT_NVM_COMMAND, namespaceId = 0xFFFFFFFF, dw10 = secureEraseSettings.flag)
    }

    fun CreateSanitizeCommand (sanitizeAction: SanitizeAction, pattern:Int) : NvmeAdminCommand {
        // The action flag is ORed with bit 4 (value 16); the pattern goes in dw11.
        return NvmeAdminCommand(opcode = SANITIZE_COMMAND, namespaceId = 0, dw10 = sanitizeAction.flag or 0b10000, dw11 = pattern.toLong())
    }

    fun CreateSanitizeLogCommand() : NvmeAdminCommand{
        return GetLogPageCommand(SANITIZE_LOG_ID)
    }

    /**
     * For 512 bytes, (512 / 4 − 1) shl 16 = 127 shl 16 = 8323072, so the SMART request's dw10 is
     * 8323074.
     */
    private fun GetLogPageCommand(lid : Int) : NvmeAdminCommand {
        // Upper 16 bits of dw10 hold the number of dwords to read minus one, lower bits the log page id
        return NvmeAdminCommand(
            opcode = GET_LOG_PAGE,
            namespaceId = 0xFFFFFFFF,
            dataLen = LOG_COMMAND_LEN,
            dw10 = (((LOG_COMMAND_LEN / 4) - 1) shl 16) + lid,
        )
    }
}

const val GET_LOG_PAGE : Byte = 0x02

const val SMART_LOG_ID = 0x02

const val SANITIZE_LOG_ID = 0x81

const val LOG_COMMAND_LEN = 512L

const val FORMAT_NVM_COMMAND : Byte = 0x80.toByte()

const val SANITIZE_COMMAND : Byte = 0x84.toByte()
