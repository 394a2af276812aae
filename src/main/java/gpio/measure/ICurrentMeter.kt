package gpio.measure

import kotlinx.coroutines.Deferred

interface ICurrentMeter {
    val CurrentGpioIndexForMeasure: Int?
    val AverageI5: Double
    val AverageI12: Double

    fun StopMeasure()
    fun MeasurePortAsync(gpioIndex: Int, count: Int, timeout: Int): Deferred<List<PortMeasureCurrent>>?
    fun IsMeasureEnabled(gpioIndex: Int): Boolean
}
