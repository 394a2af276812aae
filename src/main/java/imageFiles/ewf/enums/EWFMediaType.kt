package imageFiles.ewf.enums

enum class EWFMediaType(val value: Int) {
    Removable(0x00),
    Fixed(0x01),
    Optical(0x03),
    Logical(0x0e),
    Memory(0x10);

    companion object {
        fun FromValue(value: Int): EWFMediaType = entries.firstOrNull { it.value == value } ?: Fixed
    }
}
