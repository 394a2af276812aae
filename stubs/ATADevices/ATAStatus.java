// Stand-in for a unit channel's ATA status register
package ATADevices;

public class ATAStatus {
    private static final int BSY = 0x80;
    private static final int DRDY = 0x40;

    private final int __Value;

    public ATAStatus(int value) {
        __Value = value;
    }

    public boolean IsReady() {
        return (__Value & (BSY | DRDY)) == DRDY;
    }
}
