// Stand-in for the unit's Device Configuration Overlay identify sector, which the emulated drives do not have
package ATADevices.SCSI;

public class DeviceConfigurationIdentifySector {
}
