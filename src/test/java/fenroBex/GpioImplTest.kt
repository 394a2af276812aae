package fenroBex

import Common.AtolaLogger
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import ralmeLor.common.NameId

class GpioImplTest {
    @Test
    fun LedsPowerDisplayAndPowerFaultMonitoring(@TempDir dir: File) {
        System.setProperty("unit.dir", dir.path)
        val gpio = GpioImpl()
        val id = NameId.PortId("SATA 5", 4)
        gpio.SetLedState(id, true)
        assertTrue(gpio.GetLedState(id))
        gpio.SetLedState(id, false)
        assertFalse(gpio.GetLedState(id))
        gpio.SetPower(id, true)
        assertTrue(gpio.GetPower(id))
        assertFalse(gpio.GetPowerFault(id))

        gpio.display.Clear()
        gpio.display.WriteText("Line one")
        gpio.display.SetPosition(64)
        gpio.display.WriteText("Line two")
        gpio.display.ClearLine(1)
        assertEquals("Line one        \n" + " ".repeat(16) + "\n", File(dir, "display.txt").readText())

        val logged = StringBuffer()
        Logger.getLogger("Security").addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        gpio.SwitchPowerFaultMonitoring(true)
        File(dir, "power-fault-4").createNewFile()
        assertTrue(gpio.GetPowerFault(id))
        repeat(50) { if (!logged.contains("power fault on GPIO port 4")) Thread.sleep(50) }
        assertTrue(logged.contains("GPIO Unit State monitor: power fault on GPIO port 4"))
        gpio.SwitchPowerFaultMonitoring(false)
        assertTrue(Thread.getAllStackTraces().keys.none { it.name.endsWith("Unit State monitor") })
    }
}
