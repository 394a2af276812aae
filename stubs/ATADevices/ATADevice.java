// Stand-in for a device that the unit found on one of its channels
package ATADevices;

import ATADevices.Enums.ATADeviceLocation;

public class ATADevice {
    protected final ATAChannel __Channel;
    protected final ATADeviceLocation __Location;

    public ATADevice(ATAChannel channel, ATADeviceLocation location) {
        __Channel = channel;
        __Location = location;
    }

    public ATAChannel Channel() {
        return __Channel;
    }

    public int SectorSize() {
        return 512;
    }
}
