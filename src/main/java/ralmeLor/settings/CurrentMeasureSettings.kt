package ralmeLor.settings

/**
 * Data class, so equality, hashing and copy cover all three fields.
 */
internal data class CurrentMeasureSettings(val Voltage: Int, val MinValue: Int, val MaxValue: Int) {
    companion object {
        const val V12 = 12
        const val V5 = 5
    }
}
