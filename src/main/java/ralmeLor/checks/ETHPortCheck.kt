/*
 * Tests two Ethernet ports against each other. Each port is moved into its own network namespace
 * with an address on one /24 subnet. A ping confirms the two ports reach each other, then iperf
 * measures throughput from client to server and compares it with a configured minimum.
 * ETHPortCheck drives the sequence and requires the IP-reset button to stay held; a release
 * between steps aborts with Error. CleanUp runs before setup and again in the finally block, so
 * namespaces left from an earlier run are removed before new ones are added.
 */
package ralmeLor.checks

import coroutines.IOContext
import java.io.SequenceInputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import ralmeLor.GetString
import ralmeLor.progress.CheckInteractor
import ralmeLor.progress.CheckResult
import ralmeLor.progress.dialog.DialogType

private const val __ServerNamespace = "ns_server"
private const val __ClientNamespace = "ns_client"

private const val __Interface1 = "eno1"
private const val __Interface2 = "eno2"

private const val __ServerIp = "192.168.1.1"
private const val __ClientIp = "192.168.1.2"

private val __Runtime = Runtime.getRuntime()

suspend fun ETHPortCheck(interactor: CheckInteractor): CheckResult { return try
{
    interactor.ShowDialog(DialogType.Info, GetString("ETHPortCheckPlugCabel"))
    interactor.GPIOMediator.display.SwitchDisplayMonitoring(false)
    delay(2000)
    interactor.GPIOMediator.display.Clear()
    interactor.GPIOMediator.display.WriteText(GetString("ETHPortHoldResetBtn"))

    var t = 0
    // Polls every 100 ms until the reset button is pressed; a stop request returns Stopped, and
    // the finally block still runs.
    while (!interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState())
    {
        if (interactor.IsStopped) return CheckResult.Stopped
        delay(100)

        // Show the instruction dialog again after every 100 polls
        if (++t == 100)
        {
            interactor.CloseDialogAndClearAnswer()
            interactor.ShowDialog(DialogType.Info, GetString("ETHPortCheckPlugCabel"))
            t = 0
        }
    }

    interactor.GPIOMediator.display.Clear()
    interactor.GPIOMediator.display.WriteText(GetString("ETHPortCalculating"))

    // Clears leftover namespaces and addresses so that netns add and addr add do not fail on
    // existing state.
    CleanUp()

    interactor.LogInfo("PreparingPort", __Interface1)
    if (!SetUpInterface(__ServerNamespace, __Interface1, "$__ServerIp/24"))
    {
        interactor.LogError("CouldNotPrepare", __Interface1)
        return CheckResult.Error
    }

    delay(1000)

    // Button checks follow each slow step; any early return here still reaches the teardown in
    // finally.
    if (!interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) return CheckResult.Error

    interactor.LogInfo("PreparingPort", __Interface2)
    if (!SetUpInterface(__ClientNamespace, __Interface2, "$__ClientIp/24"))
    {
        interactor.LogError("CouldNotPrepare", __Interface2)
        return CheckResult.Error
    }

    delay(3000)

    if (!interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) return CheckResult.Error

    // Each namespace holds only one port, so a reply from the client address proves traffic
    // crossed between the two ports.
    if (!Ping(__ServerNamespace, __ClientIp))
    {
        interactor.LogError("NetworkConfigurationIsWrong")
        return CheckResult.Error
    }

    if (!interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) return CheckResult.Error

    interactor.LogInfo("SettingUpServer")

    val server = __Runtime.exec(
        "ip netns exec $__ServerNamespace iperf -s -f M -B $__ServerIp"
    )

    // Server output, stdout then stderr, goes line by line to ETHPortCheckETHPortCheckClosure2x1
    // in the background; this job is never awaited.
    GlobalScope.async(context = IOContext) {
        SequenceInputStream(server.inputStream, server.errorStream).reader()
            .forEachLine(ETHPortCheckETHPortCheckClosure2x1(interactor))
    }

    // Checked right after exec, so this catches only a server that has already exited, when
    // exitValue is available.
    if (!server.isAlive)
    {
        interactor.LogError("CouldNotSetUpServer", server.exitValue())
        return CheckResult.Error
    }

    if (!interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) { server.destroy(); return CheckResult.Error }

    interactor.LogInfo("RunningEthernetTest")

    val client = __Runtime.exec("ip netns exec $__ClientNamespace iperf -f M -c $__ServerIp -B $__ClientIp")

    // Collects the client's stdout and then stderr, each line passed through
    // ETHPortCheckETHPortCheckTextClosure1x1x1, and waits for the full text before waitFor.
    val output = GlobalScope.async(context = IOContext) {
        SequenceInputStream(client.inputStream, client.errorStream).reader().useLines {
            it.map(ETHPortCheckETHPortCheckTextClosure1x1x1(interactor)).joinToString("\n")
        }
    }.await()

    val waitResult = client.waitFor()
    // The server is stopped before the exit code is checked, so it is ended on both the error and
    // the success path.
    server.destroy()

    if (waitResult != 0)
    {
        interactor.LogError("IperfFailed", waitResult)
        interactor.LogError(output)
        return CheckResult.Error
    }

    // Takes the second-to-last whitespace token; for output ending "112 MBytes/sec", dropLast
    // removes the unit and speed is 112.0.
    val speed = output.split(' ', '\t', '\n').dropLast(1).last().toDouble()
    if (speed < interactor.Settings.ethernetMinSpeed)
    {
        interactor.LogError("ErrorSpeed", speed, interactor.Settings.ethernetMinSpeed)
        CheckResult.Error
    }
    else
    {
        interactor.LogSuccessRow("OkSpeed", speed)
        CheckResult.Success
    }
}
finally
{
    // If the button is still held, the operator is asked to release it, with polling every 10 ms,
    // before the display is restored.
    if (interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState())
    {
        interactor.GPIOMediator.display.Clear()
        interactor.GPIOMediator.display.WriteText(GetString("ETHPortReleaseResetBtn"))
        while (interactor.GPIOMediator.GetMainGpioState().GetIpResetButtonState()) delay(10)
    }

    interactor.GPIOMediator.display.Clear()
    interactor.GPIOMediator.display.SwitchDisplayMonitoring(true)

    CleanUp()

    interactor.CloseDialogAndClearAnswer()
    // Runs on every exit path, including Stopped and Error, and blocks until the finish dialog is
    // answered.
    interactor.ShowDialog(DialogType.Info, GetString("ETHPortCheckFinished")).WaitAnswer()
}
}

/**
 * Exit codes are ignored, so deleting a namespace that does not exist is harmless; deleting a
 * namespace returns its physical port to the default namespace, where the down/up cycle resets it.
 */
private fun CleanUp() {
    __Runtime.exec("ip netns del $__ServerNamespace").waitFor()
    __Runtime.exec("ip netns del $__ClientNamespace").waitFor()

    __Runtime.exec("ip link set $__Interface1 down").waitFor()
    __Runtime.exec("ip link set $__Interface1 up").waitFor()

    __Runtime.exec("ip link set $__Interface2 down").waitFor()
    __Runtime.exec("ip link set $__Interface2 up").waitFor()
}

private fun SetUpInterface(namespace: String, interfaceName: String, ip: String): Boolean
{
    val res = mutableListOf<Int>()

    res += __Runtime.exec("ip link set $interfaceName down").waitFor()
    res += __Runtime.exec("ip netns add $namespace").waitFor()
    res += __Runtime.exec("ip link set $interfaceName netns $namespace").waitFor()
    res += __Runtime.exec("ip netns exec $namespace ip addr add dev $interfaceName $ip").waitFor()
    res += __Runtime.exec("ip netns exec $namespace ip link set dev $interfaceName up").waitFor()

    return res.all { it == 0 }
}

private suspend fun Ping(fromNamespace: String, toIp: String): Boolean
{
    // One packet with a one-second deadline, so exit code 0 means a reply arrived within that
    // second.
    val command = "ip netns exec $fromNamespace ping -w 1 -c 1 $toIp"
    delay(1000)
    return 0 == __Runtime.exec(command).waitFor()
}
