package ralmeLor.progress

enum class CheckResult {
    Success,
    Error,
    Stopped
}
