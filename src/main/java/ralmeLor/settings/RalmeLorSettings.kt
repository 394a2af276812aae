package ralmeLor.settings

import ralmeLor.progress.CheckType

// the least Ethernet speed in MB/s, as iperf reports it
data class RalmeLorSettings(val selectedChecks: List<CheckType> = listOf(), val ethernetMinSpeed: Double = 0.0)
