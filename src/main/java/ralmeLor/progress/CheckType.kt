package ralmeLor.progress

enum class CheckType(val userStringKey: String) {
    IpResetButton("IpResetButton.Name"),
    ETHPort("ETHPort.Name"),
    StressTest("StressTest.Name")
}
