// Stand-in for the outcomes of identifying a device on a unit channel
package ATADevices.Enums;

public enum ATAIdentifyStatus {
    idsNotDetected, idsDiskDetected, idsCDROMDetected, idsTimeout, idsAborted
}
