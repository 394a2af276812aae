package imageFiles.ewf.enums

enum class ZlibCompressionLevel(val value: Int) {
    Z_NO_COMPRESSION(0),
    Z_BEST_SPEED(1),
    Z_BEST_COMPRESSION(9)
}
