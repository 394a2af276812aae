// Stand-in for a disk on a unit channel: names and size from its ATA IDENTIFY data, sectors through the channel's drive
package ATADevices;

import ATADevices.Enums.ATADeviceLocation;
import ATADevices.Enums.IOMode;
import Common.Buffers.CopyBuffer;
import Common.DiskResultWithData;
import Common.Enums.DiskResult;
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

    public CopyBuffer ReadSectors(long LBA, int LBCount, IOMode mode, int timeOut) {
        CopyBuffer buffer = new CopyBuffer(LBCount * SectorSize());
        buffer.SetResult(ToDiskResult(DoReadSectors(buffer.Buffer(), __OpenDeviceID, true, mode == IOMode.DMA, LBA, LBCount, timeOut)));
        return buffer;
    }

    public DiskResultWithData WriteSectors(CopyBuffer copyBuffer, long LBA, int LBCount, int timeout) {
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
}
