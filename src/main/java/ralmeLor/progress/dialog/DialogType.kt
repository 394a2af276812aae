/*
 * Lists the dialog kinds as plain constants with no fields or behavior.
 */
package ralmeLor.progress.dialog

/**
 * Reordering these constants changes their ordinal values.
 */
enum class DialogType {
    Info,
    InfoWithStopButton,
    Question,
    OperationLEDs,
    QuestionWithRepeat,
    PortsSelection,
    TabletConnection,
    ScAndElectric,
    SubLogInfo,
    DoneFail,
    TabletScreen,
    CpuStressTest,
    CloseSubLog,
    ExtpataDeviceNotFound
}
