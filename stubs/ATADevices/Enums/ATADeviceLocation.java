// Stand-in for the position of a device on a unit channel
package ATADevices.Enums;

public enum ATADeviceLocation {
    dlMaster
}
