// Stand-in for a disk on a unit channel: names and size from its ATA IDENTIFY data, sectors through the channel's drive
package ATADevices;

import ATADevices.Enums.ATADeviceLocation;
import ATADevices.Enums.IOMode;
import ATADevices.GPIO.GPIOMediator;
import ATADevices.SCSI.DeviceConfigurationIdentifySector;
import Common.ATAResultWithData;
import Common.Buffers.CopyBuffer;
import Common.DiskResultWithData;
import Common.Enums.ATAResult;
import Common.Enums.DiskResult;
import Common.Result;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ATADisk extends ATADevice {
    protected int __OpenDeviceID;
    private final byte[] __IdentifyData;

    public ATADisk(ATAChannel channel, ATADeviceLocation location, int deviceId, byte[] identifyData) {
        super(channel, location);
        __OpenDeviceID = deviceId;
        __IdentifyData = identifyData;
    }

    byte[] IdentifyData() {
        return __IdentifyData;
    }

    // ATA strings: two characters a word, the first in the high byte
    private String IdentifyString(int word, int words) {
        StringBuilder text = new StringBuilder();
        for (int i = word * 2; i < (word + words) * 2; i += 2)
            text.append((char) (__IdentifyData[i + 1] & 0xFF)).append((char) (__IdentifyData[i] & 0xFF));
        return text.toString().trim();
    }

    public String Model() {
        return IdentifyString(27, 20);
    }

    public String SerialNumber() {
        return IdentifyString(10, 10);
    }

    public String FirmwareRevision() {
        return IdentifyString(23, 4);
    }

    // words 100-103: user addressable sectors (48-bit)
    public long SectorCount() {
        return ByteBuffer.wrap(__IdentifyData).order(ByteOrder.LITTLE_ENDIAN).getLong(200);
    }

    public CopyBuffer ReadSectors(long LBA, int LBCount, IOMode mode, int timeOut) throws ATADeviceException {
        CopyBuffer buffer = new CopyBuffer(LBCount * SectorSize());
        buffer.SetResult(ToDiskResult(DoReadSectors(buffer.Buffer(), __OpenDeviceID, true, mode == IOMode.DMA, LBA, LBCount, timeOut)));
        return buffer;
    }

    public DiskResultWithData WriteSectors(CopyBuffer copyBuffer, long LBA, int LBCount, int timeout) throws ATADeviceException {
        return new DiskResultWithData(ToDiskResult(DoWriteSectors(copyBuffer.Buffer(), __OpenDeviceID, true, LBA, LBCount)), copyBuffer.Buffer());
    }

    private static DiskResult ToDiskResult(int result) {
        switch (result) {
            case 0: return DiskResult.Ok;
            case -2: return DiskResult.Timeout;
            case -3: return DiskResult.Aborted;
            default: return DiskResult.Error;
        }
    }

    public int DoReadSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, boolean useDMA, long LBA, int LBCount, int timeout) {
        return __Channel.TransferSectors(buffer, LBA, LBCount, false);
    }

    public int DoWriteSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, long LBA, int LBCount) {
        return __Channel.TransferSectors(buffer, LBA, LBCount, true);
    }

    // The members that disks of other kinds (NVMe) override; a file-backed drive needs no opening, has no HPA or DCO
    public int OpenDevice(boolean readMode, boolean writeMode) { return __OpenDeviceID; }

    public void Close(int deviceId) { }

    public boolean IsBusy() { return false; }

    public boolean IsAborted() { return false; }

    public void CancelAbortCurrentOperation() { }

    public boolean GetPowerOnChannel() { return __Channel.GpioIndex() < 0 || GPIOMediator.Instance().DevicePower(__Channel.GpioIndex()); }

    public ATAResultWithData ReadVerify(long LBA, short sectorCount, int timeout) {
        long start = System.nanoTime();
        int result = DoReadSectors(ByteBuffer.allocateDirect(sectorCount * SectorSize()), __OpenDeviceID, true, true, LBA, sectorCount, timeout);
        return new ATAResultWithData(result == 0 ? ATAResult.ataOk : ATAResult.ataERR, System.nanoTime() - start);
    }

    public ATAResultWithData ReadVerifyLBA28(long lba, short sectorCount, int timeout) { return ReadVerify(lba, sectorCount, timeout); }

    public ATAResultWithData ReadVerifyLBA48(long lba, short sectorCount, int timeout) { return ReadVerify(lba, sectorCount, timeout); }

    public ATAResultWithData SetMaxAddress(long lba) { return new ATAResultWithData(ATAResult.ataERR, 0); }

    public Result ReadDeviceConfigurationOverlay() { return Result.Error; }

    public Result SetDeviceConfigurationOverlay(DeviceConfigurationIdentifySector dco) { return Result.Error; }

    public Result RestoreDeviceConfigurationOverlay() { return Result.Error; }
}
