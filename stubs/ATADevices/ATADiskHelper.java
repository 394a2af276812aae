// Stand-in for the unit's choice of the device object after an identify
package ATADevices;

import ATADevices.Enums.ATADeviceLocation;
import ATADevices.Enums.ATAIdentifyStatus;
import java.util.Arrays;

public class ATADiskHelper {
    public static ATADevice CreateDetectedDisk(ATAChannel channel, ATADeviceLocation location, ATADevice oldDevice, ATAIdentifyStatusWithData identifyResult) {
        if (identifyResult.Status() != ATAIdentifyStatus.idsDiskDetected)
            return null;
        // the same drive keeps its disk object
        if (oldDevice instanceof ATADisk && Arrays.equals(((ATADisk) oldDevice).IdentifyData(), identifyResult.Data()))
            return oldDevice;
        return new ATADisk(channel, location, -1, identifyResult.Data());
    }
}
