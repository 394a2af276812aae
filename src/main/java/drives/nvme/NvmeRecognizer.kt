/*
 * Finds an NVMe controller by rescanning the PCI bus, filtering lspci output for the non-volatile
 * memory description, confirming the slot under sysfs, and reading the controller's memory base
 * address from verbose lspci output. FindDrives runs that sequence and calls
 * GetControllerMemoryAddress last. Only the first matching lspci line becomes a controller. Any
 * thrown error is logged and yields an empty array.
 */
package drives.nvme

import ATADevices.ATAController
import ATADevices.System.IRecognizer
import Common.AtolaLogger
import Common.Helper
import common.RunBashCommandBlocking
import java.io.File

internal class NvmeRecognizer : IRecognizer {
    /**
     * Reads the verbose block until its first blank line and parses the token after "Memory at "
     * as hex, so "Memory at f7e00000 (64-bit" gives 0xF7E00000; returns -1 when output is blank or
     * no such line appears.
     */
    private fun GetControllerMemoryAddress(busSlot: String): Long {
        val deviceInfo = RunBashCommandBlocking("lspci -v -s $busSlot")
        if (deviceInfo.isBlank)
            return -1L

        val lines = deviceInfo.text.split("\n")
        val memoryLineStart = "Memory at "

        for (line in lines) {
            if (line.isEmpty())
                break

            if (line.trim().startsWith(memoryLineStart)) {
                // Next value in string will be a hex memory address

                val s = line.substring(memoryLineStart.length)
                    .trim()

                val nextSpaceIndex = s.indexOf(' ')
                return s.substring(0, nextSpaceIndex).toLong(16)
            }
        }

        return -1L
    }
    
    override fun FindDrives(): Array<ATAController> {

        try {
            // Scan the PCI bus
            NvmeController.RescanPci()

            // Runs after the rescan and before lspci is queried.
            Helper.ThreadSleep(100L)

            // Find all devices mentioning "Non-Volatile Memory" in their lspci PCI description
            val lspci = RunBashCommandBlocking("lspci | grep -i \"${LSPCI_PHRASE}\"")
            if (lspci.text.isBlank()) {
                return arrayOf()
            }

            // take until space is met. This is a bus slot number
            val busSlot = lspci.text.takeWhile { it != ' ' }

            // The slot is the text before the first space, so only the first matching device is
            // used.
            val sysFsScan = File(SYSFS_PCI_BUS_DEVICES).list()

            // Sysfs entries carry a PCI domain prefix, so slot "01:00.0" matches "0000:01:00.0".
            val hasDeviceInSysFs = sysFsScan?.firstOrNull { it.startsWith("0000:$busSlot") } != null

            if (!hasDeviceInSysFs)
                return arrayOf()

            // May be -1, and the controller is still created with that value.
            val memoryAddress = GetControllerMemoryAddress(busSlot)

            return arrayOf(NvmeController(busSlot, memoryAddress))
        } catch (ex: Throwable) {
            AtolaLogger.WriteError(ex)
            return arrayOf()
        }
    }

    companion object {
        private const val SYSFS_PCI_BUS_DEVICES = "/sys/bus/pci/devices"

        private const val LSPCI_PHRASE = "Non-Volatile Memory"
    }
}
