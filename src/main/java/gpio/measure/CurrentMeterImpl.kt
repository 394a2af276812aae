package gpio.measure

import ATADevices.GPIO.GPIOMediator
import Common.AtolaLogger
import com.google.common.base.Stopwatch
import common.ElapsedMS
import gpio.IdeGpioListener
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

object CurrentMeterImpl : ICurrentMeter {

    /**
     * Sampling interval in milliseconds passed to SelectCurrentMeasure; it also sets the sample
     * window cap in ParseMeasureBuffer to 1000 * (2000 / 1000) = 2000 entries.
     */
    private const val MEASURE_INTERVAL = 2000L

    /**
     * Non-null only while MeasurePort runs; ParseMeasureBuffer uses it to look up calibration
     * offsets, and IsMeasureEnabled compares against it.
     */
    override var CurrentGpioIndexForMeasure: Int? = null

    /**
     * Created fresh by MakeSetupForNewMeasure and set to true by StopMeasure or when MeasurePort
     * finishes.
     */
    internal var StopToken: AtomicBoolean? = null

    /**
     * Lets only one MeasurePortAsync run at a time; the finally blocks of MeasurePort and
     * CalibratePortInternal reset it.
     */
    private val __IsRunning = AtomicBoolean(false)

    /**
     * Zero-load offsets per GPIO index, filled by CalibratePortInternal and subtracted from each
     * sample when needCalibration is true.
     */
    val PortCalibrationI5 = hashMapOf<Int, Double>()
    val PortCalibrationI12 = hashMapOf<Int, Double>()

    override var AverageI5 = 0.0
    override var AverageI12 = 0.0

    /**
     * The finally block always stops the hardware measurement and clears the shared state, even if
     * reading throws, so a later MeasurePortAsync can start.
     */
    private suspend fun MeasurePort(timeout: Int, measurementCount: Int, gpioIndex: Int): List<PortMeasureCurrent> {
        CurrentGpioIndexForMeasure = gpioIndex
        val measureList = arrayListOf<PortMeasureCurrent>()

        try {
            GPIOMediator.Instance().SelectCurrentMeasure(gpioIndex, MEASURE_INTERVAL.toInt())
            GPIOMediator.Instance().SendStartMeasure(GPIOMediator.IsMainGpioIndex(gpioIndex))
            measureList.addAll(ReadMeasure(GPIOMediator.IsMainGpioIndex(gpioIndex), CreateStopCriteria(measurementCount, timeout)))
        } finally {
            GPIOMediator.Instance().SendStopMeasure(GPIOMediator.IsMainGpioIndex(gpioIndex))

            CurrentGpioIndexForMeasure = null

            StopToken?.set(true)
            __IsRunning.set(false)
        }

        return measureList
    }

    private fun CreateStopCriteria(measurementCount: Int, timeout: Int): (ElapsedMS: Long, MeasurementProcessed: Int) -> Boolean = CurrentMeterImplCreateStopCriteriaClosure(measurementCount, timeout)

    /**
     * Polls the device every 50 ms until the stop criteria fire. A failed read or parse is
     * swallowed, so the loop keeps going until the elapsed time or sample count ends it. The
     * published averages cover only the retained window.
     */
    private suspend fun ReadMeasure(useMainGpio: Boolean, isStopped: (ElapsedMS: Long, MeasurementProcessed: Int) -> Boolean, needCalibration: Boolean = true): List<PortMeasureCurrent> {
        val measureBuffer = ByteArray(1024)
        val measurements = LinkedList<PortMeasureCurrent>()
        var measurementProcessed = 0
        val time = Stopwatch.createStarted()
        try {
            while (!isStopped(ElapsedMS(time), measurementProcessed)) {
                try {
                    val rb = GPIOMediator.Instance().ReadMeasure(useMainGpio, measureBuffer)
                    measurementProcessed += ParseMeasureBuffer(rb, measureBuffer, measurements, needCalibration)

                    val averageMeasure = CalculateAverage(measurements)

                    AverageI5 = averageMeasure.I5
                    AverageI12 = averageMeasure.I12

                } catch (ignored: Throwable) {
                }
                delay(50)
            }
        } finally {
            time.stop()
        }
        return measurements
    }

    /**
     * An empty list divides by zero size and yields NaN for both currents.
     */
    private fun CalculateAverage(measurements: List<PortMeasureCurrent>): PortMeasureCurrent {
        var accumulatedI5 = 0.0
        var accumulatedI12 = 0.0
        measurements.forEach {
            accumulatedI5 += it.I5
            accumulatedI12 += it.I12
        }
        return PortMeasureCurrent(I12 = accumulatedI12 / measurements.size, I5 = accumulatedI5 / measurements.size)
    }

    /**
     * Each raw big-endian short is scaled by / 100000 / 0.008 * 1000. For example, a raw 400 gives
     * 0.004 / 0.008 * 1000 = 500. The return value counts the samples parsed from this read only.
     */
    private fun ParseMeasureBuffer(rb: Int, measureBuffer: ByteArray, measurements: LinkedList<PortMeasureCurrent>, needCalibration: Boolean): Int {
        var pb = 0
        val r5 = 0.008
        val r12 = 0.008
        var measurementProcessed = 0
        var lastMeasuredI5 = 0.0
        var lastMeasuredI12 = 0.0

        // Each sample takes 4 bytes: a short for I5 followed by a short for I12
        while (pb + 4 <= rb) {
            // Absolute getShort calls ignore the buffer position, so wrapping on every pass reads
            // the same bytes each time.
            val byteBuffer = ByteBuffer.wrap(measureBuffer)

            var I5 = byteBuffer.getShort(pb).toInt() / 100000.0 / r5 * 1000
            var I12 = byteBuffer.getShort(pb + 2).toInt() / 100000.0 / r12 * 1000

            measurementProcessed++
            if (needCalibration) {
                // A sample that falls below its offset is replaced by the previous sample from
                // this same read, or by 0.0 if it is the first one.
                I12 = (I12 - PortCalibrationI12.getOrDefault(CurrentGpioIndexForMeasure, 0.0)).let {
                    if (it < 0)
                        lastMeasuredI12
                    else
                        it
                }
                I5 = (I5 - PortCalibrationI5.getOrDefault(CurrentGpioIndexForMeasure, 0.0)).let {
                    if (it < 0)
                        lastMeasuredI5
                    else
                        it
                }
            }
            // Drops the oldest sample once the list exceeds 2000 entries, so the list never holds
            // more than 2001.
            if (measurements.size > 1000 * (MEASURE_INTERVAL / 1000))
                measurements.remove()
            measurements.add(PortMeasureCurrent(I12, I5))
            lastMeasuredI5 = I5
            lastMeasuredI12 = I12

            pb += 4
        }
        return measurementProcessed
    }

    /**
     * Makes up to five attempts and stops at the first one that succeeds.
     */
    fun CalibratePort(gpioIndex: Int): Boolean {
        repeat(5) {
            if (CalibratePortInternal(gpioIndex)) {
                AtolaLogger.Write("Port $gpioIndex successfully calibrated")
                return true
            }
        }
        AtolaLogger.WriteError("Calibration failed. Gpio index: $gpioIndex")
        return false
    }

    private fun CalibratePortInternal(gpioIndex: Int): Boolean {
        var result = true
        val isMainGpioIndex = GPIOMediator.IsMainGpioIndex(gpioIndex)

        try {

            // The port is switched off first, so the readings taken here become the baseline
            // offset.
            GPIOMediator.Instance().SetPower(gpioIndex, false)
            result = result and GPIOMediator.Instance().SelectCurrentMeasure(gpioIndex, MEASURE_INTERVAL.toInt())
            result = result and GPIOMediator.Instance().SendStartMeasure(isMainGpioIndex)

            if (!result) {
                // If setup fails on index 8 while the IDE listener is not initialized, the attempt
                // counts as a success, and no offsets are stored.
                if (gpioIndex == 8 && !IdeGpioListener.IsInitialized())
                    return true
                return false
            }

            val readMeasure = runBlocking {
                // Reads raw values with calibration off, limited to 100 samples or a timeout of
                // 200.
                ReadMeasure(isMainGpioIndex, CreateStopCriteria(100, 200), false)
            }

            // With no samples, average() returns NaN; the NaN checks below then store 0.0.
            val averageI5 = readMeasure.map { it.I5 }.average()
            val averageI12 = readMeasure.map { it.I12 }.average()

            // Out-of-range values are only logged and are still stored below.
            if (averageI12 > 5000 || averageI5 > 5000)
                AtolaLogger.WriteError("Bad calibration values (I5: $averageI5; I12: $averageI12). \n Gpio Index: $gpioIndex")
            // This value is treated as an invalid reading
            if (Math.floor(averageI5).toInt() == 0x4806 || Math.floor(averageI12).toInt() == 0x4806) return false
            PortCalibrationI5[gpioIndex] = if (averageI5.isNaN()) 0.0 else averageI5
            PortCalibrationI12[gpioIndex] = if (averageI12.isNaN()) 0.0 else averageI12
        } finally {
            GPIOMediator.Instance().SendStopMeasure(isMainGpioIndex)
            __IsRunning.set(false)
            CurrentGpioIndexForMeasure = null
            StopToken = null
        }

        return true
    }

    /**
     * Does nothing when no measurement has been set up yet.
     */
    override fun StopMeasure() {
        StopToken?.set(true)
    }

    @DelicateCoroutinesApi
    override fun MeasurePortAsync(gpioIndex: Int, count: Int, timeout: Int): Deferred<List<PortMeasureCurrent>>? {
        // compareAndSet claims the running flag atomically; a second caller gets null instead of a
        // parallel measurement.
        return if (__IsRunning.compareAndSet(false, true)) {
            GlobalScope.async {
                MakeSetupForNewMeasure()
                MeasurePort(timeout, count, gpioIndex)
            }
        } else null
    }

    override fun IsMeasureEnabled(gpioIndex: Int): Boolean {
        // Returns false whenever no measurement is in progress.
        return CurrentGpioIndexForMeasure?.let { it == gpioIndex } ?: false
    }

    /**
     * Must run before MeasurePort, so that a previous run's stop flag and averages do not carry
     * over.
     */
    private fun MakeSetupForNewMeasure() {
        StopToken = AtomicBoolean(false)
        AverageI5 = 0.0
        AverageI12 = 0.0
    }

}
