package ralmeLor.progress

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import ralmeLor.checks.ETHPortCheck
import ralmeLor.checks.IpResetButtonTest
import ralmeLor.checks.StressTest
import ralmeLor.clientDataModels.RalmeLorResult

// runs the selected checks in order, each with its own sub-log
internal class RalmeLorContextStartInlinedAsyncLongClosure(
	private val outer: RalmeLorContext,
	private val ralmeLorInteractor: ICheckInteractor,
) : suspend (CoroutineScope) -> RalmeLorResult {
	override suspend fun invoke(scope: CoroutineScope): RalmeLorResult {
		val results = linkedMapOf<CheckType, CheckResult>()
		outer.__IsRunning.set(true)
		try {
			for ((index, checkType) in outer.Settings.selectedChecks.withIndex()) {
				if (outer.__IsDiagnoseStopped.get()) break
				outer.__IsCurrentCheckStopped.set(false)
				outer.SetCheckTimeOver(false)
				outer.SetTitle(index)
				val interactor = CheckInteractor(ralmeLorInteractor.AddLogRowWithSubItems(checkType.userStringKey), ralmeLorInteractor)
				val result = try {
					when (checkType) {
						CheckType.IpResetButton -> IpResetButtonTest(interactor)
						CheckType.ETHPort -> ETHPortCheck(interactor)
						CheckType.StressTest -> StressTest(interactor)
					}
				} catch (ex: Exception) {
					if (ex is CancellationException) throw ex
					interactor.AddErrorRow(ex.toString())
					CheckResult.Error
				}
				outer.CloseDialogAndClearAnswer()
				interactor.CheckLogRow.SubLogContainer.Complete(result)
				results[checkType] = result
			}
		} finally {
			outer.__IsRunning.set(false)
		}
		return RalmeLorResult(results)
	}
}
