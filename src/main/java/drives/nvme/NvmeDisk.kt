/*
 * Presents an NVMe namespace through the ATA disk interface, so sector reads, writes and
 * read-verify calls become NVMe I/O commands on a native handle. Identity, geometry and the
 * per-command sector limit come from the NvmeDrive passed in. Reads and writes go through
 * ProceedIOCommand, which splits a request into chunks no larger than that limit and hands each
 * one to ExecuteCommandInternal. SMART, format, sanitize and log requests build admin commands on
 * the NvmeDrive and send them through ExecuteCommand, using the handle that OpenDevice stored.
 */
package drives.nvme

import ATADevices.ATAChannel
import ATADevices.ATADisk
import ATADevices.Emulators.DarthVader
import ATADevices.Enums.ATADeviceLocation
import ATADevices.SCSI.DeviceConfigurationIdentifySector
import Common.ATAResultWithData
import Common.AtolaLogger
import Common.Buffers.CopyBuffer
import Common.Enums.ATAResult
import Common.Enums.DiskResult
import Common.Helper
import Common.Result
import com.google.common.base.Stopwatch
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

class NvmeDisk(private val __Drive:NvmeDrive,channel:ATAChannel) : ATADisk(channel,ATADeviceLocation.dlMaster,-1, byteArrayOf()) {
    private val __StopWatch = Stopwatch.createUnstarted()
    /**
     * Reusable 2 MiB scratch buffer that ReadVerifyInternal reads into; only the outcome and the
     * time are kept.
     */
    private val __Buffer = CopyBuffer(2 * (1024 * 1024))
    /**
     * Read by IsBusy; set around each I/O path, and also settable from outside through
     * SetFormatNVMOrSanitizeBusy.
     */
    private var __IsBusy = false
    private val __MaxSectorCountPerIO = __Drive.MaxTransferSize
    private val __NvmeChannel = channel as NvmeChannel
    /**
     * Direct little-endian buffer of LOG_COMMAND_LEN (512) bytes, reused by each GetSanitizeLog
     * call.
     */
    private val __SanitizeLogBuffer = ByteBuffer.allocateDirect(LOG_COMMAND_LEN.toInt()).order(ByteOrder.LITTLE_ENDIAN)

    val FormatProgressIndicator = __Drive.NamespaceData.formatProgressIndicator
    val NamespaceId: Int
        get() { return __Drive.NamespaceId }

    override fun Model(): String = __Drive.Model
    override fun FirmwareRevision(): String =  __Drive.Firmware
    override fun SerialNumber(): String = __Drive.Serial
    fun VendorId(): Long = __Drive.VendorId

    override fun SectorCount(): Long = __Drive.SectorCount

    override fun SectorSize(): Int = __Drive.SectorSize

    /**
     * Both flags are ignored; the handle from the channel is stored in __OpenDeviceID, which the
     * native calls below use.
     */
    override fun OpenDevice(readMode: Boolean, writeMode: Boolean): Int {
        __OpenDeviceID = __NvmeChannel.OpenDevice()
        return __OpenDeviceID
    }

    override fun Close(deviceId: Int) {
        __NvmeChannel.CloseDevice()
    }

    /**
     * Runs one chunk: it refuses a count above the per-IO limit, opens the device and times only
     * the native call. The Result's length is SectorSize times count, e.g. 512 × 256 = 131072
     * bytes.
     */
    private fun ExecuteCommandInternal(command : NvmeIoCommand, buffer:ByteBuffer) : Result {
        __IsBusy = true
        try {
            if (command.count > __MaxSectorCountPerIO) {
                AtolaLogger.WriteError("Max sector count per IO: $__MaxSectorCountPerIO.  Attempted: ${command.count}")
                return Result.Error
            }

            if (this.OpenDevice(readMode = true, writeMode = true) < 0)
                return Result.Error

            __StopWatch.reset().start()
            // Moving the position to the chunk's offset before slice() makes the native call see
            // the buffer from that chunk on; the caller's buffer keeps this position afterwards.
            buffer.position(command.bufferOffset)
            // The count is narrowed to Short, and every command carries ForceUnitAccess and
            // SequentialRequest; any nonzero return counts as an error.
            val nativeRes = Native.ExecuteIoCommand(
                __OpenDeviceID,
                buffer.slice(),
                null,
                command.code,
                command.lba,
                command.count.toShort(),
                NvmeRWControlFlags.ForceUnitAccess.flag,
                NvmeRWDSMFlags.SequentialRequest.flag)
            __StopWatch.stop()
            val isError = nativeRes != 0

            val result = Result(
                if (isError) DiskResult.Error else DiskResult.Ok, buffer, __Drive.SectorSize * command.count)
            result.SetElapsedTime(__StopWatch.elapsed(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS)


            return result

        }finally {
            __IsBusy = false
        }
    }

    /**
     * Returns -1 before any command runs if DarthVader.GetDestructionStatus rejects the whole
     * range; otherwise the chunked read is mapped to an int code.
     */
    override fun DoReadSectors(buffer: ByteBuffer, deviceId : Int, LBA48Supported: Boolean, useDMA : Boolean, LBA: Long, LBCount: Int, timeout: Int): Int {
        __IsBusy = true
        try {
            val darthVaderResult = DarthVader.GetDestructionStatus(this.Channel(), LBA, LBCount, true)
            if (darthVaderResult.IsNotOK())
                return -1

            val result = ProceedIOCommand(LBCount, LBA, NvmeIOCommandType.Read, buffer)
            return ConvertToIntResult(result)
        } finally {
            __IsBusy = false
        }
    }

    /**
     * Codes returned by the ATA read and write overrides: 0 success, -1 error, -2 timeout, -3
     * aborted, -4 when there is no outcome.
     */
    private fun ConvertToIntResult(cmdRes: Result): Int {
        return when(cmdRes.DiskResult()){
            DiskResult.Ok -> 0
            DiskResult.Error -> -1
            DiskResult.Timeout -> -2
            DiskResult.Aborted -> -3
            null -> -4
        }
    }

    override fun DoWriteSectors(buffer: ByteBuffer, deviceId: Int, LBA48Supported: Boolean, LBA: Long, LBCount: Int): Int {
        __IsBusy = true
        try {
            val result = ProceedIOCommand(LBCount, LBA, NvmeIOCommandType.Write, buffer)
            return ConvertToIntResult(result)
        }
        finally {
            __IsBusy = false
        }
    }

    /**
     * Advances the LBA and the byte offset together. With a limit of 256 and 512-byte sectors, 600
     * sectors go as 256 at LBA, 256 at LBA+256 and 88 at LBA+512, at offsets 0, 131072 and 262144.
     * With LBCount 0 the loop never runs and the result stays Error.
     */
    private fun ProceedIOCommand(LBCount: Int, LBA: Long, commandType: NvmeIOCommandType, buffer: ByteBuffer): Result {
        __IsBusy = true
        try {
            var bufferOffset = 0
            // Milliseconds of summed native time for the whole request; below it becomes 5000 ×
            // 1000 × 1000 = 5,000,000,000 ns.
            val timeout = 5000
            var result = Result(DiskResult.Error)

            var sectorCount = if (LBCount < __MaxSectorCountPerIO) LBCount else __MaxSectorCountPerIO
            var processed = 0
            var elapsedTimeNanoseconds = 0L
            while (processed < LBCount) {
                val command = NvmeIoCommand(commandType, LBA + processed, sectorCount, timeout, bufferOffset)

                bufferOffset += sectorCount * SectorSize()

                // A chunk rejected here is not sent; its status becomes the result and is turned
                // into Error below.
                val badEmulatorResult = DarthVader.GetDestructionStatus(
                    this.Channel(),
                    LBA + processed, sectorCount, false)
                result = if (badEmulatorResult.OK())
                    ExecuteCommandInternal(command, buffer)
                else
                    badEmulatorResult

                elapsedTimeNanoseconds += result.ElapsedTime(TimeUnit.NANOSECONDS)

                // Checked after each chunk, so the chunk in flight always finishes; clearing the
                // abort keeps it from cancelling the next operation.
                if (IsAborted()) {
                    CancelAbortCurrentOperation()
                    result = Result(DiskResult.Aborted)
                    break
                }

                if (!result.OK()) {
                    result = Result(DiskResult.Error)
                    break
                }

                // The limit applies to time summed across chunks and is checked only between them,
                // so the request stops after the chunk that crosses 5 s.
                if (elapsedTimeNanoseconds > (timeout * 1000L) * (1000 * 1)) {
                    result = Result(DiskResult.Timeout)
                    break
                }

                processed += sectorCount
                val remainingCount = LBCount - processed
                // Only the last chunk shrinks, covering exactly what is left.
                if (remainingCount < __MaxSectorCountPerIO)
                    sectorCount = (remainingCount)
            }

            result.SetElapsedTime(elapsedTimeNanoseconds,TimeUnit.NANOSECONDS)

            return result
        }
        finally {
            __IsBusy = false
        }
    }

    /**
     * A range rejected by GetDestructionATAStatus returns that status unchanged; the time covers
     * the whole DoReadSectors call.
     */
    private fun ReadVerifyInternal(LBA: Long, sectorCount:Short, timeout:Int): ATAResultWithData {
        __IsBusy = true
        try {
            val badEmulatorResult = DarthVader.GetDestructionATAStatus(__Channel, LBA, sectorCount, true)
            if (!badEmulatorResult.IsOK())
                return badEmulatorResult

            val buffer = __Buffer.Buffer()
            val stopWatch = Stopwatch.createStarted()
            val res = DoReadSectors(buffer, __OpenDeviceID, true, true, LBA, sectorCount.toInt(), timeout)
            val ataRes = if (res == 0) ATAResult.ataOk else ATAResult.ataERR
            return ATAResultWithData(ataRes,stopWatch.elapsed(TimeUnit.NANOSECONDS))
        }finally {
            __IsBusy = false
        }
    }

    override fun GetPowerOnChannel(): Boolean = true

    override fun ReadVerify(LBA: Long, sectorCount: Short, timeout: Int): ATAResultWithData? = ReadVerifyInternal(LBA, sectorCount, timeout)

    override fun ReadVerifyLBA28(lba: Long, sectorCount: Short, timeout: Int): ATAResultWithData? = ReadVerifyInternal(lba, sectorCount, timeout)

    override fun ReadVerifyLBA48(lba: Long, sectorCount: Short, timeout: Int): ATAResultWithData? = ReadVerifyInternal(lba, sectorCount, timeout)

    override fun SetMaxAddress(lba: Long): ATAResultWithData? = throw UnsupportedOperationException("Not supported yet.")

    override fun ReadDeviceConfigurationOverlay(): Result? = throw UnsupportedOperationException("Not supported yet.")

    override fun SetDeviceConfigurationOverlay(dco: DeviceConfigurationIdentifySector?): Result? = throw UnsupportedOperationException("Not supported yet.")

    override fun RestoreDeviceConfigurationOverlay(): Result? = throw UnsupportedOperationException("Not supported yet.")

    override fun toString(): String = "NVMe"

    /**
     * The SMART page goes into a fresh direct little-endian buffer sized by the command's dataLen;
     * a nonzero admin status gives null.
     */
    fun ReadSmart(): NvmeSmartTable? {
        this.OpenDevice(true, false)
        val smartCommand = __Drive.CreateReadSmartControllerCommand()

        val dataBuffer = ByteBuffer
            .allocateDirect(smartCommand.dataLen.toInt())
            .order(ByteOrder.LITTLE_ENDIAN)
        val result = ExecuteCommand(smartCommand, dataBuffer)

        return if (result != 0) null else NvmeSmartTable(dataBuffer)
    }

    override fun IsBusy(): Boolean {
        return this.__IsBusy
    }

    /**
     * FormatNVM and Sanitize leave the busy flag alone, so their caller sets and clears it here.
     */
    fun SetFormatNVMOrSanitizeBusy(inProgress:Boolean) {
        __IsBusy = inProgress;
    }

    /**
     * No data is transferred, hence the empty buffer; a zero native status becomes OK and anything
     * else Error.
     */
    fun FormatNVM (secureEraseSettings: FormatNvmeMode) : Result {
        this.OpenDevice(false,true)
        val formatCommand = __Drive.CreateFormatCommand(secureEraseSettings)
        val dataBuffer = ByteBuffer.allocate(0)

        val result = ExecuteCommand(formatCommand, dataBuffer)

        return if (result != 0) Result.Error else Result.OK
    }

    fun Sanitize(sanitizeAction: SanitizeAction, pattern:Int) : Result {
        this.OpenDevice(false,true)
        val sanitizeCommand = __Drive.CreateSanitizeCommand(sanitizeAction, pattern)
        val dataBuffer = ByteBuffer.allocate(0)

        val result = ExecuteCommand(sanitizeCommand, dataBuffer)

        return if (result != 0) Result.Error else Result.OK
    }

    /**
     * On failure returns LOG_COMMAND_LEN zero bytes rather than null; on success the bytes are
     * copied out of the shared buffer.
     */
    fun GetSanitizeLog() : ByteArray{
        this.OpenDevice(true,false)

        val sanitizeLogCommand = __Drive.CreateSanitizeLogCommand()
        val result = ExecuteCommand(sanitizeLogCommand, __SanitizeLogBuffer)

        return if (result != 0) ByteArray(LOG_COMMAND_LEN.toInt()) else Helper.GetBytesFromByteBuffer(__SanitizeLogBuffer)
    }

    /**
     * Uses the handle from the most recent OpenDevice; every caller treats 0 as success.
     */
    private fun ExecuteCommand(command: NvmeAdminCommand, dataBuffer: ByteBuffer): Int {
        return Native.ExecuteAdminCommand(
            __OpenDeviceID,
            command.opcode,
            command.namespaceId,
            command.dataLen,
            command.dw10,
            command.dw11,
            dataBuffer
        )
    }
}
