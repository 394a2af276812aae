package drives.nvme

/// Sanitize Action of Sanitize (dword 10 bits 2:0)
enum class SanitizeAction(val flag: Long) {
    ExitFailureMode(0b001),
    BlockErase(0b010),
    Overwrite(0b011),
    CryptoErase(0b100)
}
