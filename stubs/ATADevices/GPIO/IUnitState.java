// Stand-in for the inputs of one of the unit's GPIO boards
package ATADevices.GPIO;

public interface IUnitState {
    // GPIO indexes of the ports in power fault
    int[] GetPowerFaults();
}
