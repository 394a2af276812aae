/*
 * Declares what a check step can reach: stop and time-over flags, GPIO, controllers, the nullable
 * Octopus board, settings, logs, the client model and client dialogs.
 */
package ralmeLor.progress

import ralmeLor.clientDataModels.SCAndElectricModel
import ralmeLor.common.IControllersContainer
import ralmeLor.common.IGpio
import ralmeLor.octopus.OctoBoard
import ralmeLor.progress.dialog.ClientDialog
import ralmeLor.progress.dialog.DialogType
import ralmeLor.progress.log.IRalmeLorLog
import ralmeLor.progress.log.LogContainer
import ralmeLor.settings.RalmeLorSettings

interface ICheckInteractor : IRalmeLorLog {
    val IsStopped: Boolean

    val GPIOMediator: IGpio

    val ControllersContainer: IControllersContainer

    /**
     * Nullable, so callers must handle the case where no board is present.
     */
    val Octopus: OctoBoard?

    val Settings: RalmeLorSettings

    val LogContainer: LogContainer

    val SCAndElectricModel: SCAndElectricModel

    fun SetCheckTimeOver(value: Boolean)

    val IsCheckTimeOver: Boolean

    /**
     * Defaults let callers pass only the dialog type.
     */
    fun ShowDialog(dialogType: DialogType, message: String = "", specificData: Any = Any()): ClientDialog

    fun CloseDialogAndClearAnswer()
}
