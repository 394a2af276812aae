// Stand-in for the transfer modes of the unit's channels
package ATADevices.Enums;

public enum IOMode {
    DMA
}
