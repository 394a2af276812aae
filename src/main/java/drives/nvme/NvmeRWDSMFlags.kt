package drives.nvme

/// Dataset Management field of a Read/Write command (dword 13 bits 7:0)
enum class NvmeRWDSMFlags(val flag: Byte) {
    SequentialRequest(0x40)
}
