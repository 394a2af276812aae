package ralmeLor

import com.google.gson.*
import java.io.File
import java.io.RandomAccessFile
import java.net.Socket
import java.net.URI
import java.net.http.*
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.DelicateCoroutinesApi
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import server.Server

// the service as server/Main.kt starts it, on port 80
class RalmeLorTest {
    companion object {
        private val __Dir = Files.createTempDirectory("unit").toFile()
        private const val __Port = 80

        @OptIn(DelicateCoroutinesApi::class)
        @JvmStatic @BeforeAll
        fun Start() {
            System.setProperty("unit.dir", __Dir.path)
            Server.Start("1.0")
            while (runCatching { Socket("127.0.0.1", __Port).close() }.isFailure) Thread.sleep(20)
        }

        @JvmStatic @AfterAll
        fun Stop() {
            Server.Stop()
            __Dir.deleteRecursively()
        }
    }

    private val __Client = HttpClient.newHttpClient()

    private fun Call(path: String, body: String? = null): JsonElement {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$__Port/self-diagnose/$path"))
            .method(if (body == null) "GET" else "POST", HttpRequest.BodyPublishers.ofString(body.orEmpty()))
        return JsonParser.parseString(__Client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body())
    }

    private fun Progress() = Call("progress").asJsonObject

    private fun Dialog() = Progress()["Dialog"]?.asJsonObject

    private fun Port(i: Int) = Call("ports").asJsonArray[i].asJsonObject

    private fun Until(done: () -> Boolean) = assertTimeoutPreemptively(java.time.Duration.ofSeconds(10)) { while (!done()) Thread.sleep(20) }

    private fun Button(held: Boolean) = File(__Dir, "ip-reset").run { if (held) createNewFile() else delete() }

    private fun Start(vararg checks: String) {
        assertTrue(Call("start", """{"selectedChecks":[${checks.joinToString { "\"$it\"" }}]}""").asBoolean)
        Until { Dialog() != null }
    }

    private fun Answer(button: String) = Call("dialog-answer", """{"clickedButton":"$button"}""")

    private fun Results(): List<String> {
        Until { !Progress()["IsRunning"].asBoolean }
        return Call("log/0").asJsonArray.map {
            Call("sub-log", """{"StartIndex":0,"ParentRow":$it}""").asJsonObject["LogItems"].asJsonArray.last().asJsonObject["Message"].asString
        }
    }

    @Test
    fun IpResetButtonCheckPassesWhenTheButtonIsPressed() {
        Start("IpResetButton")
        assertEquals("IP reset button: check 1 of 1", Progress()["Title"].asString)
        Button(true)
        assertEquals(listOf("Check passed"), Results())
        Button(false)
    }

    @Test
    fun IpResetButtonCheckFailsOnNoAndOnAClosedDialog() {
        Button(true)
        Start("IpResetButton")
        assertEquals("Question", Dialog()!!["Type"].asString)
        Answer("No")
        assertEquals(listOf("Check failed"), Results())
        Button(false)
        Start("IpResetButton")
        Answer("Ok")
        assertEquals(listOf("Check failed"), Results())
    }

    @Test
    fun StressTestRunsUntilItsCheckIsStoppedThenTheRunStops() {
        Start("StressTest", "IpResetButton")
        assertEquals("CpuStressTest", Dialog()!!["Type"].asString)
        assertEquals("Stress test: check 1 of 2", Progress()["Title"].asString)
        assertFalse(Call("start", """{"selectedChecks":[]}""").asBoolean)
        Call("stop-check", "")
        Until { Progress()["Title"].asString == "IP reset button: check 2 of 2" }
        Call("stop", "")
        assertEquals(listOf("Check stopped", "Check stopped"), Results())
    }

    @Test
    fun PortControl() {
        assertEquals("IDE 1", Port(8)["Location"].asJsonObject["name"].asString)
        val location = Port(6)["Location"]
        Call("led", """{"Location":$location,"IsTurnedOn":true}""")
        Call("port-power", """{"Location":$location,"Power":true}""")
        Call("current-measure", """{"Location":$location,"Measure":true}""")
        Until { Port(6)["IsMeasure"].asBoolean }
        assertEquals(listOf(true, true, true), Port(6).run { listOf("IsLedOn", "Power", "IsMeasure").map { this[it].asBoolean } })
        Call("current-measure", """{"Location":$location,"Measure":false}""")
        Until { !Port(6)["IsMeasure"].asBoolean }
        File(__Dir, "current-8.txt").writeText("16 24\n")
        Call("current-measure", """{"Location":${Port(8)["Location"]},"Measure":true}""")
        Until { Port(8)["I5"].asDouble == 20.0 }
        assertEquals(30.0, Port(8)["I12"].asDouble)
        Call("current-measure", """{"Location":${Port(8)["Location"]},"Measure":false}""")

        val logged = StringBuffer()
        Logger.getLogger("Security").addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        File(__Dir, "power-fault-3").createNewFile()
        Until { logged.contains("power fault on GPIO port 3") }
        File(__Dir, "power-fault-3").delete()

        Call("display", """{"Row":1,"Value":"row one"}""")
        assertEquals("row one", File(__Dir, "display.txt").readLines()[1].trim())

        RandomAccessFile(File(__Dir, "SATA7.img"), "rw").use { it.setLength(16 * 512); it.seek(5 * 512); it.write("sector 5".toByteArray()) }
        val sector = Call("read-sector", """{"SectorNumber":5,"PortId":$location}""").asJsonArray.map { it.asByte }
        assertEquals(512, sector.size)
        assertEquals("sector 5", String(sector.take(8).toByteArray()))
        assertEquals(JsonObject(), Call("read-sector", """{"SectorNumber":5,"PortId":${Port(7)["Location"]}}"""))
    }
}
