package drives.nvme

class NvmeAdminCommand(val opcode: Byte, val namespaceId: Long, val dataLen: Long = 0, val dw10: Long = 0, val dw11: Long = 0)
