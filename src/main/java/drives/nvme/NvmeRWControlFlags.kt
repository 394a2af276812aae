package drives.nvme

/// Control field of a Read/Write command (upper half of dword 12)
enum class NvmeRWControlFlags(val flag: Short) {
    ForceUnitAccess(0x4000)
}
