// Stand-in for the unit's core: eight main ports SATA 1-8 (GPIO 0-7) and the IDE port (GPIO 8); its files are in the folder -Dunit.dir (default target/unit)
package MeltaNix;

import ATADevices.ATAChannel;
import ATADevices.ATAController;
import java.io.File;

public class UnitCore {
    private static final UnitCore __Instance = new UnitCore();

    private final UnitMediator __Mediator = new UnitMediator();

    public static UnitCore Instance() {
        return __Instance;
    }

    public UnitMediator Mediator() {
        return __Mediator;
    }

    public static File UnitFile(String name) {
        File folder = new File(System.getProperty("unit.dir", "target/unit"));
        folder.mkdirs();
        return new File(folder, name);
    }

    public static class UnitMediator {
        private final ATAController[] __Controllers;

        UnitMediator() {
            ATAChannel[] main = new ATAChannel[8];
            for (int i = 0; i < main.length; i++)
                main[i] = new ATAChannel("SATA " + (i + 1), i);
            __Controllers = new ATAController[] { new ATAController(main), new ATAController(new ATAChannel("IDE 1", 8)) };
        }

        public ATAController[] GetControllers() {
            return __Controllers;
        }
    }
}
