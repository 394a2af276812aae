// Stand-in for one of the unit's disk controllers
package ATADevices;

public class ATAController {
    private final ATAChannel[] __Channels;

    public ATAController(ATAChannel... channels) {
        __Channels = channels;
    }

    public ATAChannel[] Channels() {
        return __Channels;
    }
}
