package ralmeLor.progress.dialog

data class DialogAnswer(val clickedButton: DialogButton, val data: Any)
