package ralmeLor

import com.fazecast.jSerialComm.SerialPort
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

// the serial port that a system property names
class ComPort private constructor(private val __Port: SerialPort) : AutoCloseable {
    companion object {
        fun OctopusPort(): ComPort {
            val name = System.getProperty("octopusPort").orEmpty().ifEmpty { throw IOException("No octopus port is set.") }
            val port = SerialPort.getCommPort(name)
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0)
            if (!port.openPort())
                throw IOException("Could not open $name.")
            return ComPort(port)
        }
    }

    val Lock = Any()

    val InputStream: InputStream = __Port.inputStream

    val OutputStream: OutputStream = __Port.outputStream

    override fun close() {
        __Port.closePort()
    }
}
