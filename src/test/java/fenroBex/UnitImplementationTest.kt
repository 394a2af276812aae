package fenroBex

import Common.Block
import Common.Enums.DiskResult
import java.io.File
import java.io.RandomAccessFile
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UnitImplementationTest {
    @Test
    fun PortsIdentifyReadWriteAndPowerDown(@TempDir dir: File) {
        System.setProperty("unit.dir", dir.path)
        RandomAccessFile(File(dir, "SATA2.img"), "rw").use { it.setLength(64 * 512) }
        val unit = UnitImplementation("1.0")
        val ports = unit.Controllers.ports
        assertEquals(listOf("SATA 1", "SATA 2"), ports.take(2).map { it.id.ToStringUI() })
        val port = unit.Controllers.GetPort(ports[1].id)!!

        assertEquals(DiskResult.Ok, port.PowerOnAndIdentify(1000, false))
        assertEquals("EMULATED DISK SATA2", port.device.name)
        assertEquals("SATA 2", port.device.location)
        assertEquals(64L, port.device.sectorCount)

        val buffer = port.AllocateBuffer()
        buffer.Buffer().put(ByteArray(1024) { (it * 7).toByte() })
        assertEquals(DiskResult.Ok, port.WriteSectors(Block(10, 2), buffer))
        port.FreeBuffer(buffer)
        val read = port.ReadSectors(Block(10, 2))
        assertEquals(DiskResult.Ok, read.Result().DiskResult())
        assertArrayEquals(ByteArray(1024) { (it * 7).toByte() }, ByteArray(1024).also { read.Buffer().get(it) })
        assertEquals(DiskResult.Error, port.ReadSectors(Block(63, 2)).Result().DiskResult())

        port.SafePowerDown(false, 1000)
        assertFalse(unit.GPIO.GetPower(port.id))

        val empty = ports[2]
        assertEquals(DiskResult.Error, empty.PowerOnAndIdentify(100, false))
        assertTrue(empty.device is UnknownDevice)
        assertEquals(DiskResult.Error, empty.ReadSectors(Block(0, 1)).Result().DiskResult())
    }
}
