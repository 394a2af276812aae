package ralmeLor.octopus

import octopusBoard.OctopusBoard
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import java.io.File
import java.io.IOException
import java.nio.file.Files

class OctoBoardTest {
    @Test
    fun ExecutesAndValidatesCommands() {
        val dir = Files.createTempDirectory("octopus").toFile()
        val line = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/unit", "pty,raw,echo=0,link=$dir/board").start()
        try {
            while (!File(dir, "board").exists()) Thread.sleep(10)
            System.setProperty("octopusPort", "$dir/unit")
            val board = OctopusBoard("$dir/board", 7).also { it.start() }
            OctoBoard.Create(1).use { octopus ->
                assertEquals(OctoResult(0x7F, OctoResultType.Ok), octopus.Exec(OctoCommand.AllPorts))
                assertEquals(0x7F, board.State())
                assertEquals(OctoResultType.Ok, octopus.Exec(OctoCommand.ClearState).ResultType)
                assertEquals(0, board.State())
                board.PortCount = 6
                assertEquals(OctoResultType.Invalid, octopus.Exec(OctoCommand.AllPorts).ResultType)
                board.Unplugged = true
                assertEquals(OctoResultType.Timeout, octopus.Exec(OctoCommand.ClearState).ResultType)
            }
            assertThrows(IOException::class.java) { OctoBoard.Create(1) }
            board.PortCount = 7
            board.Unplugged = false
            OctoBoard.Create(1).close()
        } finally {
            line.destroy()
            dir.deleteRecursively()
        }
    }
}
