package gpio.measure

import fenroBex.GpioImpl
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import ralmeLor.common.NameId

class CurrentMeterImplTest {
    @Test
    fun CalibratedMeasurementSwitchedOnAndOff(@TempDir dir: File) {
        System.setProperty("unit.dir", dir.path)
        val samples = File(dir, "current-5.txt")
        samples.writeText("80 160\n")
        assertTrue(CurrentMeterImpl.CalibratePort(5))
        // raw 1 = 1.25 mA; a sample below the calibration repeats the last one
        samples.writeText("880 1760\n40 100\n")
        val gpio = GpioImpl()
        val id = NameId.PortId("SATA 6", 5)
        gpio.SwitchCurrentMeasure(id, true)
        repeat(50) { if (!CurrentMeterImpl.IsMeasureEnabled(5) || CurrentMeterImpl.AverageI5 == 0.0) Thread.sleep(50) }
        assertEquals(1000.0, CurrentMeterImpl.AverageI5, 1e-6)
        assertEquals(2000.0, CurrentMeterImpl.AverageI12, 1e-6)
        gpio.SwitchCurrentMeasure(id, false)
        repeat(50) { if (CurrentMeterImpl.IsMeasureEnabled(5)) Thread.sleep(50) }
        assertNull(CurrentMeterImpl.CurrentGpioIndexForMeasure)
    }

    @Test
    fun CalibrationRefusesTheInvalidReading(@TempDir dir: File) {
        System.setProperty("unit.dir", dir.path)
        File(dir, "current-6.txt").writeText("14751 0\n")
        assertFalse(CurrentMeterImpl.CalibratePort(6))
        assertNull(CurrentMeterImpl.PortCalibrationI5[6])
    }

    @Test
    fun StopCriteria() {
        val byCount = CurrentMeterImplCreateStopCriteriaClosure(3, 0)
        assertFalse(byCount(10_000, 2))
        assertTrue(byCount(0, 3))
        val byTime = CurrentMeterImplCreateStopCriteriaClosure(0, 200)
        assertFalse(byTime(199, 1000))
        assertTrue(byTime(200, 0))
        val untilStopped = CurrentMeterImplCreateStopCriteriaClosure(0, 0)
        CurrentMeterImpl.StopToken = AtomicBoolean(false)
        assertFalse(untilStopped(1_000_000, 1_000_000))
        CurrentMeterImpl.StopMeasure()
        assertTrue(untilStopped(0, 0))
    }
}
