/*
 * Collects the rows of one sub-check log, lets Complete mark it finished, and hands out SubLogData
 * snapshots. The title type stays Info until completion, then reflects the worst row type.
 */
package ralmeLor.progress.log

import java.util.concurrent.atomic.AtomicBoolean

import ralmeLor.GetString
import ralmeLor.progress.CheckResult

class SubLogContainer : LogContainer() {
    private val __IsCompleted = AtomicBoolean(false)

    private val __TitleType: LogType
        get() {
            val types = this.fullLog.map { it.Type }
            // Error outranks Success: rows Success then Error give Error, and rows with neither
            // stay Info.
            return if (!__IsCompleted.get()) LogType.Info
            else if (types.contains(LogType.Error)) LogType.Error
            else if (types.contains(LogType.Success)) LogType.Success
            else LogType.Info
        }

    fun Complete(result: CheckResult? = null) {
        // The flag is set before the result row is added, and a null result only marks completion.
        __IsCompleted.set(true)
        when (result) {
            CheckResult.Success -> AddRow(LogRow(GetString("CheckPassed"), LogType.Success))
            CheckResult.Error -> AddRow(LogRow(GetString("CheckFailed"), LogType.Error))
            CheckResult.Stopped -> AddRow(LogRow(GetString("CheckStopped"), LogType.Info))
            null -> {}
        }
    }

    fun GetSubLogData(itemsStartIndex: Int) = SubLogData(__TitleType, GetRows(itemsStartIndex), __IsCompleted.get())
}
