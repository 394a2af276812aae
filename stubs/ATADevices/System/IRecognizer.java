// Stand-in for the unit's interface of a drive finder that hands its controllers to the unit
package ATADevices.System;

import ATADevices.ATAController;

public interface IRecognizer {
    ATAController[] FindDrives();
}
