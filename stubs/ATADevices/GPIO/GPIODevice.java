// Stand-in for one GPIO board of the unit
package ATADevices.GPIO;

public class GPIODevice {
    private volatile boolean __Initialized;

    GPIODevice(boolean initialized) {
        __Initialized = initialized;
    }

    public boolean IsInitialized() {
        return __Initialized;
    }

    void Initialize() {
        __Initialized = true;
    }
}
