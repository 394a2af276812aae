package drives.nvme

/// Secure Erase Settings of Format NVM (dword 10 bits 11:9)
enum class FormatNvmeMode(val flag: Long) {
    NoSecureErase(0x000),
    UserDataErase(0x200),
    CryptographicErase(0x400)
}
