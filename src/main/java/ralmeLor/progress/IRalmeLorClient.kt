package ralmeLor.progress

import ralmeLor.clientDataModels.ProgressData
import ralmeLor.clientDataModels.SCAndElectricModel
import ralmeLor.progress.dialog.DialogAnswer
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.SubLogData

interface IRalmeLorClient {
    fun GetSCAndElectricData(): SCAndElectricModel

    fun SetDialogAnswer(answer: DialogAnswer)

    fun GetProgressData(): ProgressData

    fun GetLogItems(startIndex: Int): List<LogRow>

    fun StopRalmeLor()

    fun StopCurrentCheck()

    fun GetSubLog(parentLogRow: LogRow, startIndex: Int): SubLogData
}
