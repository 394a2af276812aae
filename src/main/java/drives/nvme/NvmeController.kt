package drives.nvme

import ATADevices.ATAController
import common.RunBashCommandBlocking

class NvmeController(busSlot: String, memoryAddress: Long) : ATAController(NvmeChannel(busSlot, memoryAddress)) {
    companion object {
        private const val SYSFS_PCI_RESCAN = "/sys/bus/pci/rescan"

        fun RescanPci() {
            RunBashCommandBlocking("echo 1 > $SYSFS_PCI_RESCAN")
        }
    }
}
