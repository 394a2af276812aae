/*
 * Adapts a CheckInteractor into a text callback: each string passed in becomes an Info log row on
 * it.
 */
package ralmeLor.checks

import ralmeLor.progress.CheckInteractor
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.LogType

internal class ETHPortCheckETHPortCheckClosure2x1(private val interactor: CheckInteractor) : (String) -> Unit {
	override fun invoke(text: String) {
		interactor.AddLogRow(LogRow(text, LogType.Info))
	}
}
