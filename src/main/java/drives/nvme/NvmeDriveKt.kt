@file:JvmName("NvmeDriveKt")

package drives.nvme

const val GET_LOG_PAGE : Byte = 0x02

const val SMART_LOG_ID = 0x02

const val SANITIZE_LOG_ID = 0x81

const val LOG_COMMAND_LEN = 512L

const val FORMAT_NVM_COMMAND : Byte = 0x80.toByte()

const val SANITIZE_COMMAND : Byte = 0x84.toByte()
