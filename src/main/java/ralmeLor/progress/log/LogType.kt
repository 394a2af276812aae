package ralmeLor.progress.log

enum class LogType {
    Info,
    Error,
    Success
}
