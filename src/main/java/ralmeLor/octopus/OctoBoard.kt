/*
 * Drives a board over a serial port by writing one command byte and polling for a single reply
 * byte. Each result is wrapped in an OctoResult marked Ok, Timeout, Overflow or Invalid. Create
 * opens the port and runs an attach test, closing the port again if the test fails or throws.
 * Every exchange goes through InternalExecWithPortTimeout under the port lock, where it shares a
 * one-byte buffer; Exec adds a per-command check of the reply.
 */
package ralmeLor.octopus

import Common.Helper
import com.google.common.base.Stopwatch
import common.ElapsedMS
import coroutines.IOContext
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ralmeLor.ComPort

class OctoBoard private constructor(
    private val __Port: ComPort,
    private val __TimeoutSeconds: Int
) : AutoCloseable {

    companion object {
        // reply timeout, ms
        private const val REPLY_TIMEOUT = 500

        /**
         * Clear throws IOException when ClearState is not Ok, and Create catches that exception to
         * close the port.
         */
        private fun TestOctopusAttached(board: OctoBoard): Boolean {
            board.Clear()

            // test command: a zero byte is expected in reply
            val testCommand = OctoCommand.FromBits(0b10000000.toByte())

            // Uses the raw exchange instead of Exec, so only the reply byte is compared and
            // Validate is skipped.
            val reply = board.InternalExecWithPortTimeout(testCommand)
            if (reply.ReplyByte != 0.toByte())
                return false

            if (!board.Exec(OctoCommand.AllPorts).IsOk)
                return false

            board.Clear()
            return true
        }

        /**
         * commandTimeout is in seconds and is used only by ExecWithWaitForTimeout, not by the 500
         * ms reply wait.
         */
        fun Create(commandTimeout: Int ): OctoBoard {
            val port = ComPort.OctopusPort()
            val board = OctoBoard(port, commandTimeout)
            val attached = try { TestOctopusAttached(board) } catch (ex: IOException) { port.close(); throw ex }
            return if (attached)
                board
            else {
                port.close()
                throw IOException("Invalid octopus test command reply.")
            }
        }
    }

    private val __Input
        get() = __Port.InputStream

    private val __Output
        get() = __Port.OutputStream

    /**
     * The buffer is reused by every call, so it is read and written only inside the port lock.
     */
    private val __Buffer = ByteArray(1)

    override fun close() = __Port.close()

    private fun InternalExecWithPortTimeout(command: OctoCommand): OctoResult {
     synchronized(__Port.Lock) {
          __Output.write(byteArrayOf(command.Bits))

          val sw = Stopwatch.createStarted()

          do {
              if (__Input.available() > 0) break

              if (sw.ElapsedMS() > REPLY_TIMEOUT) break

              Helper.ThreadSleep(1)
          } while (true)

          // The time is checked again after the loop, so a byte that arrives after more than 500
          // ms is still reported as Timeout.
          if (sw.ElapsedMS() > REPLY_TIMEOUT) {
              return OctoResult(command.Bits, OctoResultType.Timeout)
          }

          // When more than one byte is waiting, nothing is read, so those bytes stay in the stream
          // for the next call; Timeout and Overflow results carry the command byte, not a reply.
          if (__Input.available() > 1) {
              return OctoResult(command.Bits, OctoResultType.Overflow)
          }

         __Input.read(__Buffer)

          return OctoResult(__Buffer[0], OctoResultType.Ok)
      }
    }

    // null once the timeout is over
    fun <T> ExecWithWaitForTimeout(command: OctoCommand, check: suspend CoroutineScope.() -> T): T? = runBlocking(IOContext) {
        // The result of the command is ignored, and check runs either way; a timeout of 5 seconds
        // allows 5000 ms.
        Exec(command)

        try {
            withTimeout(1_000L * __TimeoutSeconds) { check() }
        }
        catch (ex: TimeoutCancellationException) { null }
    }

    // a reply that fails the command's check counts as Invalid
    fun Exec(command: OctoCommand) = with(InternalExecWithPortTimeout(command)) {
        // Only Ok results are validated, so Timeout or Overflow pass through unchanged.
        if (IsOk && !command.Validate(Reply)) OctoResult(command.Bits, OctoResultType.Invalid)
        else this
    }

    // initializes the board
    fun Clear() {
        if (!Exec(OctoCommand.ClearState).IsOk) {
            throw IOException("Invalid octopus init command reply.")
        }
    }

    /**
     * The result is ignored, so a failed AllPorts command goes unnoticed.
     */
    fun HddAllPorts() {
        Exec(OctoCommand.AllPorts)
    }

    /**
     * Unlike Clear, this never throws on a bad reply.
     */
    fun TryClear() {
        Exec(OctoCommand.ClearState)
    }
}
