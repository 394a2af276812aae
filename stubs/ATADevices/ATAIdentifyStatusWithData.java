// Stand-in for the outcome of identifying a device, with its identify data
package ATADevices;

import ATADevices.Enums.ATAIdentifyStatus;

public class ATAIdentifyStatusWithData {
    private final ATAIdentifyStatus __Status;
    private final byte[] __Data;

    public ATAIdentifyStatusWithData(ATAIdentifyStatus status, byte[] data) {
        __Status = status;
        __Data = data;
    }

    public ATAIdentifyStatus Status() {
        return __Status;
    }

    public byte[] Data() {
        return __Data;
    }
}
