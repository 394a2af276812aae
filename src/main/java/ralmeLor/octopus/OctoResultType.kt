package ralmeLor.octopus

enum class OctoResultType {
    Ok,
    Timeout,
    Overflow,
    Invalid
}
