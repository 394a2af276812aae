package ralmeLor.progress.log

import java.util.concurrent.CopyOnWriteArrayList

open class LogContainer {
    private val __Rows = CopyOnWriteArrayList<LogRow>()

    val rowCount
        get() = __Rows.size

    // every row, each followed by the rows of its sub-log
    val fullLog: List<LogRow>
        get() = __Rows.flatMap { listOf(it) + ((it as? LogRowWithSubItems)?.SubLogContainer?.fullLog ?: listOf()) }

    fun AddRow(row: LogRow) {
        __Rows.add(row)
    }

    fun GetRows(startIndex: Int): List<LogRow> = __Rows.drop(startIndex)

    // the client names the parent row by its message and time
    fun GetSubLog(parentLogRow: LogRow, startIndex: Int) = fullLog.filterIsInstance<LogRowWithSubItems>()
        .lastOrNull { it.Message == parentLogRow.Message && it.Time == parentLogRow.Time }
        ?.SubLogContainer?.GetSubLogData(startIndex) ?: SubLogData.Default
}
