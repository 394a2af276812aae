package ralmeLor.progress

import coroutines.IOContext
import ralmeLor.GetString
import ralmeLor.clientDataModels.ProgressData
import ralmeLor.clientDataModels.SCAndElectricModel
import ralmeLor.clientDataModels.RalmeLorResult
import ralmeLor.common.IControllersContainer
import ralmeLor.common.IGpio
import ralmeLor.octopus.OctoBoard
import ralmeLor.progress.dialog.ClientDialog
import ralmeLor.progress.dialog.DialogAnswer
import ralmeLor.progress.dialog.DialogButton
import ralmeLor.progress.dialog.DialogData
import ralmeLor.progress.dialog.DialogType
import ralmeLor.progress.log.LogContainer
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.SubLogData
import ralmeLor.settings.RalmeLorSettings
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Implements both the check-side and client-side interfaces, so one instance is shared between
 * running checks and the client that polls progress, answers dialogs and requests stops. Its state
 * sits in atomics and a one-slot queue for that sharing.
 */
class RalmeLorContext(
    override val Settings: RalmeLorSettings,
    override val GPIOMediator: IGpio,
    override val ControllersContainer: IControllersContainer,

    override val Octopus: OctoBoard?)

    : ICheckInteractor, IRalmeLorClient {

    /**
     * True when either the whole run or only the current check has been asked to stop. Dialog
     * waiters poll this and give up when it is set.
     */
    override val IsStopped: Boolean
        get() = __IsDiagnoseStopped.get() || __IsCurrentCheckStopped.get()

    override val IsCheckTimeOver: Boolean
        get() = __IsCurrentCheckTimeOver.get()

    override fun SetCheckTimeOver(value: Boolean) {
        __IsCurrentCheckTimeOver.set(value)
    }

    override val LogContainer: LogContainer = LogContainer()
    private val __Dialog = AtomicReference<DialogData?>(null)
    /**
     * Capacity one: at most one pending answer can be held, so a second put blocks until the first
     * is taken or cleared.
     */
    internal val __DialogAnswer = ArrayBlockingQueue<DialogAnswer>(1)


    internal val __IsDiagnoseStopped = AtomicBoolean(false)

    internal val __IsCurrentCheckStopped = AtomicBoolean(false)

    internal val __IsCurrentCheckTimeOver = AtomicBoolean(false)

    internal val __IsRunning = AtomicBoolean(false)


    /**
     * Stays empty until SetTitle is first called.
     */
    private var __ProgressTitle: String = ""

    /**
     * checkIndex is zero-based but shown one-based. For example, index 0 with three selected
     * checks renders as check 1 of 3. An index outside selectedChecks throws.
     */
    internal fun SetTitle(checkIndex: Int) {
        val currentCheck = Settings.selectedChecks[checkIndex];
        val title: String
        if (currentCheck == CheckType.StressTest)
            title = GetString("StressTestRunning", checkIndex + 1, Settings.selectedChecks.size)
        else
            title = GetString(
                "CheckRunning",
                GetString(currentCheck.userStringKey),
                checkIndex + 1,
                Settings.selectedChecks.size
            )

        __ProgressTitle = title
    }


    override val SCAndElectricModel: SCAndElectricModel = SCAndElectricModel()
    override fun GetSCAndElectricData() = SCAndElectricModel

    override fun AddLogRow(logRow: LogRow) {
        LogContainer.AddRow(logRow)
    }

    internal fun CloseDialog() {
        __Dialog.set(null)
    }

    /**
     * Drops any answer left over from an earlier dialog, so the next dialog's waiter cannot pick
     * up a stale one.
     */
    override fun CloseDialogAndClearAnswer() {
        CloseDialog()
        __DialogAnswer.clear()
    }

    // the returned dialog waits for the answer in a suspend lambda
    private fun ShowDialog(dialogData: DialogData): ClientDialog {
        // Published before the waiter is built, so GetProgressData reports the dialog at once.
        __Dialog.set(dialogData)


        // Polls every 100 ms until an answer is queued. A stop request or a dialog closed without
        // an answer ends the wait with StopCheck and empty specific data.
        return ClientDialog({
            while (__DialogAnswer.isEmpty()) {
                if (IsStopped || __Dialog.get() == null) {
                    __Dialog.set(null)
                    return@ClientDialog DialogAnswer(DialogButton.StopCheck, Any());
                }

                delay(100)
            }
            // Removes the answer, which frees the single slot for the next dialog.
            __DialogAnswer.take()
        }, RalmeLorContextShowDialogClosure2(this))
    }

    override fun ShowDialog(dialogType: DialogType, message: String, specificData: Any): ClientDialog {
        return ShowDialog(DialogData(dialogType, message, specificData))
    }

    override fun SetDialogAnswer(answer: DialogAnswer) {
        // The answer is queued before the dialog is cleared, so when the dialog reads as closed
        // the answer is already there. The waiter checks the queue first on each pass. This call
        // blocks if an earlier answer is still unconsumed.
        __DialogAnswer.put(answer)
        CloseDialog()
    }

    override fun GetProgressData(): ProgressData {
        val dialogData = __Dialog.get()
        // Returns the row count so the client can fetch new rows from an index through
        // GetLogItems. The dialog data is null when no dialog is open.
        return ProgressData(LogContainer.rowCount, __ProgressTitle, __IsRunning.get(), dialogData)
    }

    override fun GetLogItems(startIndex: Int): List<LogRow> {
        return LogContainer.GetRows(startIndex)
    }

    override fun StopRalmeLor() {
        __IsDiagnoseStopped.set(true)
    }

    override fun StopCurrentCheck() {
        __IsCurrentCheckStopped.set(true)
    }

    override fun GetSubLog(parentLogRow: LogRow, startIndex: Int): SubLogData {
        return LogContainer.GetSubLog(parentLogRow, startIndex)
    }

    @DelicateCoroutinesApi
    /**
     * Start self diagnose and return its async result
     */
    fun Start(): Deferred<RalmeLorResult> {
        // Runs in GlobalScope on IOContext, unbound to the caller's scope; this context is passed
        // twice to the closure. The caller gets only the Deferred result.
        return GlobalScope.async(IOContext, block = RalmeLorContextStartInlinedAsyncLongClosure(this, this))
    }
}
