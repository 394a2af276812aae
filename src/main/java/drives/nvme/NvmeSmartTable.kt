/*
 * Decodes a SMART / Health Information log page from a ByteBuffer into private fields when
 * constructed. The first five fields use relative reads that advance the buffer's position. All
 * later fields use absolute offsets that leave the position unchanged. Multi-byte absolute reads
 * follow the buffer's configured byte order.
 */
package drives.nvme

import common.getByte
import common.getUShort
import common.uLong
import java.nio.ByteBuffer

/// <summary>
/// Parsed SMART / Health Information log page
/// </summary>
class NvmeSmartTable(buffer: ByteBuffer) {
    /**
     * Relative reads start at the buffer's current position, so it must sit at the page start:
     * byte 0 warning, 1–2 temperature, 3 spare, 4 threshold, 5 percentage used.
     */
    private val __CriticalWarning = buffer.getByte()
    private val __Temperature = buffer.getUShort()
    private val __AvailableSpareInPercentage = buffer.getByte()
    private val __AvailableSpareThreshold = buffer.getByte()
    private val __PercentageUsed = buffer.getByte()

    /**
     * Counters begin at offset 32 and are spaced 16 bytes apart through offset 176.
     */
    private val __DataUnitsReadInThousands = buffer.uLong(32)
    private val __DataUnitsWrittenInThousands = buffer.uLong(48)

    private val __HostReadCommands = buffer.uLong(64)
    private val __HostWriteCommands = buffer.uLong(80)

    private val __ControllerBusyTime = buffer.uLong(96)

    private val __PowerCycles = buffer.uLong(112)

    private val __PowerOnHours = buffer.uLong(128)

    private val __UnsafeShutdowns = buffer.uLong(144)

    private val __MediaAndDataIntegrityErrors = buffer.uLong(160)
    private val __NumberOfErrorInformationLogEntries = buffer.uLong(176)

    /**
     * Two 4-byte times at offsets 192 and 196.
     */
    private val __WarningCompositeTemperatureTime = buffer.getInt(192)
    private val __CriticalCompositeTemperatureTime = buffer.getInt(196)

    /**
     * Eight 2-byte sensor readings run from offset 200 to 214.
     */
    private val __TemperatureSensor1 = buffer.getShort(200)
    private val __TemperatureSensor2 = buffer.getShort(202)
    private val __TemperatureSensor3 = buffer.getShort(204)
    private val __TemperatureSensor4 = buffer.getShort(206)
    private val __TemperatureSensor5 = buffer.getShort(208)
    private val __TemperatureSensor6 = buffer.getShort(210)
    private val __TemperatureSensor7 = buffer.getShort(212)
    private val __TemperatureSensor8 = buffer.getShort(214)

    /**
     * Transition counts at 216 and 220 and times at 224 and 228 end at byte 232.
     */
    private val __ThermalManagementTemperature1TransitionCount = buffer.getInt(216)
    private val __ThermalManagementTemperature2TransitionCount = buffer.getInt(220)

    private val __TotalTimeForThermalManagementTemperature1: Int = buffer.getInt(224)
    private val __TotalTimeForThermalManagementTemperature2: Int = buffer.getInt(228)
    // Size: 232 bytes
}
