/*
 * Tests the IP reset button: if it is not already pressed, the user is asked to press it and its
 * state is polled every 100 ms; otherwise a question dialog fails the check only on No.
 */
package ralmeLor.checks

import ATADevices.GPIO.GPIOMediator
import kotlinx.coroutines.delay
import ralmeLor.GetString
import ralmeLor.progress.CheckResult
import ralmeLor.progress.ICheckInteractor
import ralmeLor.progress.dialog.DialogButton
import ralmeLor.progress.dialog.DialogType

/**
 * Press the IP reset button
 */
suspend fun IpResetButtonTest(interactor: ICheckInteractor): CheckResult {
	val buttonState = GPIOMediator.Instance().UnitState().GetIpResetButtonState()
	return if (!buttonState) {
		IpResetButtonPress(interactor)
	} else {
		val dialog = interactor.ShowDialog(DialogType.Question, GetString("IpResetButton.AlreadyClicked"))
		if (dialog.WaitAnswer().clickedButton == DialogButton.No) {
			CheckResult.Error
		} else {
			CheckResult.Success
		}
	}
}

private suspend fun IpResetButtonPress(interactor: ICheckInteractor): CheckResult {
	val answer = interactor.ShowDialog(DialogType.Info, GetString("IpResetButton.PleaseClick")).answer
	while (true) {
		if (interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) {
			// Once the press is seen, the info dialog is dismissed, ignoring any cancel failure.
			runCatching { answer.cancel() }
			return CheckResult.Success
		}
		if (interactor.IsStopped) return CheckResult.Stopped
		// An answered dialog before any press counts as an error.
		if (answer.isCompleted)
			return CheckResult.Error
		delay(100L)
	}
}
