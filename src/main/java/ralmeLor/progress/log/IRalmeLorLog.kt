package ralmeLor.progress.log

import ralmeLor.GetString

interface IRalmeLorLog {
    fun AddLogRow(logRow: LogRow)

    fun LogError(messageKey: String, vararg params: Any) = AddLogRow(LogRow(messageKey.GetString(*params), LogType.Error))

    fun LogInfo(messageKey: String, vararg params: Any) = AddLogRow(LogRow(messageKey.GetString(*params), LogType.Info))

    fun LogSuccessRow(messageKey: String, vararg params: Any) = AddLogRow(LogRow(messageKey.GetString(*params), LogType.Success))

    fun AddLogRowWithSubItems(titleKey: String, vararg params: Any): LogRowWithSubItems =
        LogRowWithSubItems(titleKey.GetString(*params), SubLogContainer()).also { AddLogRow(it) }
}
