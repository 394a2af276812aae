package imageFiles.ewf.enums

/**
 * E01 (disk image) or L01 (logical files); [letter] starts the segment file extensions and the file signature.
 */
enum class EWFType(val letter: Char, val bytesPerSectorInVolumeDataSection: Int) {
    E01('E', 512),
    L01('L', 512);

    val signature: ByteArray get() = byteArrayOf(letter.code.toByte(), 'V'.code.toByte(), 'F'.code.toByte(), 0x09, 0x0d, 0x0a, 0xff.toByte(), 0x00)
}
