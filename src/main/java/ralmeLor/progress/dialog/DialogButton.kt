package ralmeLor.progress.dialog

enum class DialogButton {
    Ok,
    Yes,
    No,
    Repeat,
    StopCheck
}
