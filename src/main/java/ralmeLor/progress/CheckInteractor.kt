/*
 * Wraps another ICheckInteractor so that all log output of one check is gathered under a single
 * row. State, dialogs, hardware access, controllers and settings are forwarded unchanged to the
 * base interactor. Every logging method writes to the sub-log container of CheckLogRow instead of
 * the base interactor's container.
 */
package ralmeLor.progress

import ralmeLor.GetString
import ralmeLor.clientDataModels.SCAndElectricModel
import ralmeLor.common.IControllersContainer
import ralmeLor.common.IGpio
import ralmeLor.octopus.OctoBoard
import ralmeLor.progress.dialog.ClientDialog
import ralmeLor.progress.dialog.DialogType
import ralmeLor.progress.log.LogContainer
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.LogRowWithSubItems
import ralmeLor.progress.log.LogType
import ralmeLor.progress.log.SubLogContainer
import ralmeLor.settings.RalmeLorSettings

// delegates to the base interactor and writes the logs into the check row's sub-log
class CheckInteractor(val CheckLogRow: LogRowWithSubItems, private val __BaseInteractor: ICheckInteractor)
    : ICheckInteractor
{
    override fun SetCheckTimeOver(value: Boolean) = __BaseInteractor.SetCheckTimeOver(value)

    override fun ShowDialog(dialogType: DialogType, message: String, specificData: Any) =
        __BaseInteractor.ShowDialog(dialogType, message, specificData)

    override fun CloseDialogAndClearAnswer() = __BaseInteractor.CloseDialogAndClearAnswer()

    override val IsStopped
        get() = __BaseInteractor.IsStopped

    override val GPIOMediator: IGpio
        get() = __BaseInteractor.GPIOMediator

    override val ControllersContainer: IControllersContainer
        get() = __BaseInteractor.ControllersContainer

    override val Octopus: OctoBoard?
        get() = __BaseInteractor.Octopus

    override val Settings: RalmeLorSettings
        get() = __BaseInteractor.Settings

    // Captured once at construction, so rows are never written to the base interactor's log.
    override val LogContainer: LogContainer = CheckLogRow.SubLogContainer

    override fun AddLogRow(logRow: LogRow) = LogContainer.AddRow(logRow)

    override val SCAndElectricModel: SCAndElectricModel
        get() = __BaseInteractor.SCAndElectricModel

    override val IsCheckTimeOver: Boolean
        get() = __BaseInteractor.IsCheckTimeOver

    // The text is added as given, without the GetString lookup that LogError performs.
    fun AddErrorRow(text: String) {
        LogContainer.AddRow(LogRow(text, LogType.Error))
    }

    // messageKey is resolved through GetString with params before the row is added.
    override fun LogError(messageKey: String, vararg params: Any) {
        AddLogRow(LogRow(messageKey.GetString(*params), LogType.Error))
    }

    override fun LogInfo(messageKey: String, vararg params: Any) {
        AddLogRow(LogRow(messageKey.GetString(*params), LogType.Info))
    }

    override fun LogSuccessRow(messageKey: String, vararg params: Any) {
        AddLogRow(LogRow(messageKey.GetString(*params), LogType.Success))
    }

    // The new row gets its own empty SubLogContainer and is returned, so the caller can nest
    // further rows under it.
    override fun AddLogRowWithSubItems(titleKey: String, vararg params: Any): LogRowWithSubItems {
        return LogRowWithSubItems(titleKey.GetString(*params), SubLogContainer()).also {
            AddLogRow(it)
        }
    }
}
