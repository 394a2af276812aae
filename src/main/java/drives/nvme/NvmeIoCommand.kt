package drives.nvme

class NvmeIoCommand(val type: NvmeIOCommandType, val lba: Long, val count: Int, val timeout: Int, val bufferOffset: Int) {
    val code: Byte
        get() = type.code
}
