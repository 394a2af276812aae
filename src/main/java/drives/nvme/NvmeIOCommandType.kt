package drives.nvme

enum class NvmeIOCommandType(val code: Byte) {
    Write(0x01),
    Read(0x02)
}
