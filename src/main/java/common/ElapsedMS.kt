package common

import com.google.common.base.Stopwatch
import java.util.concurrent.TimeUnit

fun Stopwatch.ElapsedMS(): Long = elapsed(TimeUnit.MILLISECONDS)

@JvmName("ElapsedMSOf")
fun ElapsedMS(stopwatch: Stopwatch): Long = stopwatch.ElapsedMS()
