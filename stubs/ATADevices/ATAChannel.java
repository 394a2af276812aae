// Stand-in for one port of the unit: its drive is the file <name without spaces>.img in the unit folder, there while the file exists
package ATADevices;

import ATADevices.Enums.ATADeviceLocation;
import ATADevices.Enums.ATAIdentifyStatus;
import ATADevices.GPIO.GPIOMediator;
import Common.AtolaLogger;
import Common.Enums.ATAResult;
import Common.Helper;
import MeltaNix.UnitCore;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;

public class ATAChannel {
    private static final int SECTOR_SIZE = 512;
    private static final int ATTACH_TIMEOUT = 1000;

    private final String __Name;
    private final int __GpioIndex;
    private volatile ATADevice __MasterDevice;

    // gpioIndex: the GPIO line of the port's power, -1 if it has none
    public ATAChannel(String name, int gpioIndex) {
        __Name = name;
        __GpioIndex = gpioIndex;
    }

    public String Name() {
        return __Name;
    }

    public int GpioIndex() {
        return __GpioIndex;
    }

    private File DriveFile() {
        return UnitCore.UnitFile(__Name.replace(" ", "") + ".img");
    }

    private boolean IsDriveReady() {
        return DriveFile().isFile() && (__GpioIndex < 0 || GPIOMediator.Instance().DevicePower(__GpioIndex));
    }

    private boolean WaitDriveReady(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!IsDriveReady()) {
            if (System.currentTimeMillis() >= end)
                return false;
            Helper.ThreadSleep(10);
        }
        return true;
    }

    public ATADevice MasterDevice() {
        return __MasterDevice;
    }

    public void SetMasterDevice(ATADevice device) {
        __MasterDevice = device;
    }

    public boolean WaitDeviceAttached() {
        return WaitDriveReady(ATTACH_TIMEOUT);
    }

    public ATAResult WaitRDY(ATADeviceLocation location, int timeout) {
        return WaitDriveReady(timeout) ? ATAResult.ataOk : ATAResult.ataRDYTimeout;
    }

    public ATAResult Reset(ATADeviceLocation location) {
        return IsDriveReady() ? ATAResult.ataOk : ATAResult.ataRDYTimeout;
    }

    public ATAResult SpinDown(ATADeviceLocation location, int timeout) {
        return WaitRDY(location, timeout);
    }

    public ATAStatus ReadStatus(ATADeviceLocation location) {
        return new ATAStatus(IsDriveReady() ? 0x50 : 0x00);
    }

    public ATAIdentifyStatusWithData IdentifyDevice(ATADeviceLocation location, int timeout) {
        if (!DriveFile().isFile())
            return new ATAIdentifyStatusWithData(ATAIdentifyStatus.idsNotDetected, new byte[0]);
        if (!WaitDriveReady(timeout))
            return new ATAIdentifyStatusWithData(ATAIdentifyStatus.idsTimeout, new byte[0]);
        ByteBuffer data = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        PutString(data, 10, 20, __Name.replace(" ", ""));
        PutString(data, 23, 8, "1.0");
        PutString(data, 27, 40, "EMULATED DISK");
        data.putLong(200, DriveFile().length() / SECTOR_SIZE);
        return new ATAIdentifyStatusWithData(ATAIdentifyStatus.idsDiskDetected, data.array());
    }

    // ATA strings: padded with spaces, two characters a word, the first in the high byte
    private static void PutString(ByteBuffer data, int word, int length, String text) {
        byte[] bytes = String.format("%-" + length + "s", text).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < length; i += 2)
            data.put(word * 2 + i, bytes[i + 1]).put(word * 2 + i + 1, bytes[i]);
    }

    int TransferSectors(ByteBuffer buffer, long LBA, int LBCount, boolean write) {
        File drive = DriveFile();
        if (!IsDriveReady() || LBA < 0 || LBCount < 0 || (LBA + LBCount) * SECTOR_SIZE > drive.length() || buffer.capacity() < LBCount * SECTOR_SIZE)
            return -1;
        ByteBuffer data = buffer.duplicate();
        data.clear().limit(LBCount * SECTOR_SIZE);
        try (FileChannel file = FileChannel.open(drive.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            long position = LBA * SECTOR_SIZE;
            while (data.hasRemaining()) {
                int moved = write ? file.write(data, position) : file.read(data, position);
                if (moved < 0)
                    return -1;
                position += moved;
            }
            return 0;
        } catch (IOException ex) {
            AtolaLogger.WriteError(ex);
            return -1;
        }
    }
}
