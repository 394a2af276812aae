package ralmeLor.checks

import com.google.common.base.Stopwatch
import common.ElapsedMS
import kotlin.concurrent.thread
import kotlin.math.sqrt
import kotlinx.coroutines.delay
import ralmeLor.GetString
import ralmeLor.progress.CheckResult
import ralmeLor.progress.ICheckInteractor
import ralmeLor.progress.dialog.DialogType

private const val __StressTestTimeMS = 60_000L

/**
 * Loads every CPU core until the check's time is over or the check is stopped
 */
suspend fun StressTest(interactor: ICheckInteractor): CheckResult {
	interactor.ShowDialog(DialogType.CpuStressTest, GetString("StressTest.Message"))
	val load = List(Runtime.getRuntime().availableProcessors()) { thread(isDaemon = true) { LoadCpu(interactor) } }
	val sw = Stopwatch.createStarted()
	while (!interactor.IsStopped && sw.ElapsedMS() < __StressTestTimeMS) delay(100)
	interactor.SetCheckTimeOver(true)
	load.forEach { it.join() }
	interactor.CloseDialogAndClearAnswer()
	return if (interactor.IsStopped) CheckResult.Stopped else CheckResult.Success
}

private fun LoadCpu(interactor: ICheckInteractor) {
	var x = 0.0
	while (!interactor.IsCheckTimeOver) x = sqrt(x + 2.0)
}
