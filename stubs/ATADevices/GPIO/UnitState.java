// Stand-in for the main GPIO board's inputs at one moment: IP reset button, write protection, power faults of ports 0-7
package ATADevices.GPIO;

public class UnitState implements IUnitState {
    private final boolean __IpResetButton;
    private final boolean __WriteProtection;
    private final int[] __PowerFaults;

    UnitState(boolean ipResetButton, boolean writeProtection, int[] powerFaults) {
        __IpResetButton = ipResetButton;
        __WriteProtection = writeProtection;
        __PowerFaults = powerFaults;
    }

    public boolean GetIpResetButtonState() {
        return __IpResetButton;
    }

    public boolean isWriteProtectionEnabled() {
        return __WriteProtection;
    }

    @Override
    public int[] GetPowerFaults() {
        return __PowerFaults;
    }
}
