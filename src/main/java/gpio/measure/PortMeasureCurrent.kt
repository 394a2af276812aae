/*
 * Holds two measured current values for a port, I12 and I5.
 */
package gpio.measure

data class PortMeasureCurrent(
    val I12: Double,
    val I5: Double
)
