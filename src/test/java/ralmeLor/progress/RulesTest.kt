package ralmeLor.progress

import fenroBex.UnitImplementation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*
import ralmeLor.GetString
import ralmeLor.progress.dialog.*
import ralmeLor.progress.log.*
import ralmeLor.settings.RalmeLorSettings

class RulesTest {
    @Test
    fun DialogIsAnsweredClosedOrCancelled() {
        val unit = UnitImplementation("1.0")
        val context = RalmeLorContext(RalmeLorSettings(), unit.GPIO, unit.Controllers, null)
        val question = context.ShowDialog(DialogType.Question)
        context.SetDialogAnswer(DialogAnswer(DialogButton.Yes, Any()))
        assertEquals(DialogButton.Yes, runBlocking { question.WaitAnswer() }.clickedButton)
        assertNull(context.GetProgressData().Dialog)

        val closed = context.ShowDialog(DialogType.Info)
        context.CloseDialogAndClearAnswer()
        assertEquals(DialogButton.StopCheck, runBlocking { closed.WaitAnswer() }.clickedButton)

        val cancelled = context.ShowDialog(DialogType.Info)
        cancelled.answer.cancel()
        assertNull(context.GetProgressData().Dialog)
    }

    @Test
    fun SubLogTitleTypeFollowsItsRowsOnceComplete() {
        fun Title(type: LogType, result: CheckResult?) = SubLogContainer().run {
            AddRow(LogRow("row", type))
            if (result != null) Complete(result)
            GetSubLogData(0).TitleType
        }
        assertEquals(LogType.Info, Title(LogType.Error, null))
        assertEquals(LogType.Error, Title(LogType.Success, CheckResult.Error))
        assertEquals(LogType.Success, Title(LogType.Info, CheckResult.Success))
        assertEquals(LogType.Info, Title(LogType.Info, CheckResult.Stopped))
    }

    @Test
    fun GetStringFormatsKnownKeysAndReturnsOthers() {
        assertEquals("CPU stress test: check 1 of 2", GetString("CheckRunning", GetString("StressTest.Name"), 1, 2))
        assertEquals("Speed 12.5 MB/s", "OkSpeed".GetString(12.5))
        assertEquals("[  1] 100% done", GetString("[  1] 100% done"))
    }
}
