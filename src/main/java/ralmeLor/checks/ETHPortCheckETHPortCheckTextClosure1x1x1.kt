package ralmeLor.checks

import ralmeLor.progress.CheckInteractor
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.LogType

internal class ETHPortCheckETHPortCheckTextClosure1x1x1(private val interactor: CheckInteractor) : (String) -> String {
	override fun invoke(text: String): String {
		interactor.AddLogRow(LogRow(text, LogType.Info))
		return text
	}
}
