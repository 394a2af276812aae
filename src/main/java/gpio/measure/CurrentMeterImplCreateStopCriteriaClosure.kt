package gpio.measure

// stop after measurementCount measurements or timeout ms; both 0: run until StopMeasure
internal class CurrentMeterImplCreateStopCriteriaClosure(private val measurementCount: Int, private val timeout: Int) : (Long, Int) -> Boolean {
    override fun invoke(ElapsedMS: Long, MeasurementProcessed: Int): Boolean {
        if (measurementCount == 0 && timeout == 0)
            return CurrentMeterImpl.StopToken?.get() ?: true
        return (measurementCount > 0 && MeasurementProcessed >= measurementCount) || (timeout > 0 && ElapsedMS >= timeout)
    }
}
