package imageFiles.ewf.enums

/**
 * The compression level as the volume section stores it (value).
 */
enum class EWFCompressionLevel(val value: Int, val zlibCompressionLevel: ZlibCompressionLevel) {
    NO_COMPRESSION(0, ZlibCompressionLevel.Z_NO_COMPRESSION),
    GOOD_COMPRESSION(1, ZlibCompressionLevel.Z_BEST_SPEED),
    BEST_COMPRESSION(2, ZlibCompressionLevel.Z_BEST_COMPRESSION);

    companion object {
        fun FromValue(value: Int): EWFCompressionLevel = entries.firstOrNull { it.value == value } ?: NO_COMPRESSION
    }
}
