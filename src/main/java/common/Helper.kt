/*
 * Small shared helpers: number formatting, GUID byte conversion, sleeps that keep the interrupt
 * flag, destructuring for Pair, path splitting and the current Unix time.
 */
package common

import Common.AtolaLogger
import Common.Pair
import java.nio.ByteBuffer
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Elvis guards the platform-typed result, so UsNumberFormat is never null.
 */
val UsNumberFormat: NumberFormat = (NumberFormat.getNumberInstance(Locale.US)) ?: DecimalFormat()

/**
 * Reads the first three GUID fields as little-endian and the last 8 bytes as they are. For
 * example, bytes 01 02 03 04 05 06 07 08 give a high half of 04030201-0605-0807. Fewer than 16
 * bytes throw BufferUnderflowException.
 */
fun UUIDfromGuidBytes( guidBytes: ByteArray) :UUID{
    var bb: ByteBuffer = ByteBuffer.wrap(guidBytes)
    val first4 = ByteArray(4)
    bb.get(first4)
    first4.reverse()

    val second2 = ByteArray(2)
    bb.get(second2)
    second2.reverse()

    val third2 = ByteArray(2)
    bb.get(third2)
    third2.reverse()

    val lsb = bb.long

    bb = ByteBuffer.wrap(ByteArray(8))
    bb.put(first4)
    bb.put(second2)
    bb.put(third2)
    bb.rewind()

    val msb = bb.long

    return UUID(msb, lsb)
}

public fun Sleep(ms: Int) {
    try {
        Thread.sleep(ms.toLong())
    } catch (ex: InterruptedException) {
        AtolaLogger.WriteError(ex)
        // Sets the interrupt flag again after logging, so callers can still see that the thread
        // was interrupted.
        Thread.currentThread().interrupt()
    }
}

public fun Sleep(ms: Double) {
    try {
        val milliSeconds = ms.toLong()
        // Splits off the fraction as nanoseconds, so 2.5 gives 2 ms and 500000 ns. Negative input
        // throws IllegalArgumentException, which is not caught here.
        val nanoSeconds = ((ms - milliSeconds) * 1000000).toInt()
        Thread.sleep(milliSeconds, nanoSeconds)
    } catch (ex: InterruptedException) {
        AtolaLogger.WriteError(ex)
        Thread.currentThread().interrupt()
    }
}


public fun Sleep(ms: Long) {
    try {
        Thread.sleep(ms)
    } catch (ex: InterruptedException) {
        AtolaLogger.WriteError(ex)
        Thread.currentThread().interrupt()
    }
}

fun FormatNumber(value: Number) = UsNumberFormat.format(value)

/**
 * Lets Pair be destructured, as in val (a, b) = pair.
 */
operator fun<F, S> Pair<F, S>.component1() = GetFirst()

operator fun<F, S> Pair<F, S>.component2() = GetSecond()

fun GetFileName(path: String): String {
    return path.substringAfterLast("/")
}

fun GetExtension(path: String): String {
    // "a.tar.gz" gives "gz", and a name with no dot gives "". The dot is not limited to the last
    // path segment.
    return path.substringAfterLast(".", "")
}

fun CurrentUnixSeconds()= TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

/**
 * Gives the same result as UUIDfromGuidBytes.
 */
fun UUIDFromGuidBytes( guidBytes: ByteArray):UUID{
    var bb: ByteBuffer = ByteBuffer.wrap(guidBytes)
    val first4 = ByteArray(4)
    bb.get(first4)
    first4.reverse()

    val second2 = ByteArray(2)
    bb.get(second2)
    second2.reverse()

    val third2 = ByteArray(2)
    bb.get(third2)
    third2.reverse()

    val lsb = bb.long

    bb = ByteBuffer.wrap(ByteArray(8))
    bb.put(first4)
    bb.put(second2)
    bb.put(third2)
    bb.rewind()

    val msb = bb.long

    return UUID(msb, lsb)
}
