// Stand-in for the IDE GPIO board's state at one moment: power and power fault of the IDE port
package ATADevices.GPIO;

public class IdeUnitState implements IUnitState {
    private final boolean __Power;
    private final boolean __PowerFault;

    IdeUnitState(boolean power, boolean powerFault) {
        __Power = power;
        __PowerFault = powerFault;
    }

    public boolean GetPower() {
        return __Power;
    }

    public boolean GetPowerFault() {
        return __PowerFault;
    }

    @Override
    public int[] GetPowerFaults() {
        return __PowerFault ? new int[] { GPIOMediator.IDE_GPIO_INDEX } : new int[0];
    }
}
