// Stand-in for the unit's GPIO boards (main: ports 0-7, IDE: port 8): inputs are files in the unit folder, outputs are printed
package ATADevices.GPIO;

import Common.AtolaLogger;
import MeltaNix.UnitCore;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class GPIOMediator {
    static final int IDE_GPIO_INDEX = 8;

    private static final GPIOMediator __Instance = new GPIOMediator();

    private final GPIODevice __MainGpio = new GPIODevice(true);
    private final GPIODevice __IdeGpio = new GPIODevice(false);
    private final boolean[] __Power = new boolean[IDE_GPIO_INDEX + 1];
    private final boolean[] __Led = new boolean[IDE_GPIO_INDEX + 1];
    private volatile boolean __LedTask;
    // display memory: row 0 at 0, row 1 at 64, 16 columns shown
    private final char[] __Display = new char[128];
    private int __Cursor;
    private String __DisplayText = "";
    private int __MeasureIndex = -1;
    private boolean __Measuring;

    private GPIOMediator() {
        Arrays.fill(__Display, ' ');
    }

    public static GPIOMediator Instance() {
        return __Instance;
    }

    public static boolean IsMainGpioIndex(int gpioIndex) {
        return gpioIndex != IDE_GPIO_INDEX;
    }

    private static boolean Input(String name) {
        return UnitCore.UnitFile(name).exists();
    }

    public UnitState UnitState() {
        int[] faults = new int[IDE_GPIO_INDEX];
        int count = 0;
        for (int i = 0; i < IDE_GPIO_INDEX; i++)
            if (DevicePowerFault(i))
                faults[count++] = i;
        return new UnitState(Input("ip-reset"), Input("write-protect"), Arrays.copyOf(faults, count));
    }

    public IdeUnitState IdeUnitState() {
        return new IdeUnitState(DevicePower(IDE_GPIO_INDEX), DevicePowerFault(IDE_GPIO_INDEX));
    }

    public GPIODevice GetGpioDevice(boolean main) {
        return main ? __MainGpio : __IdeGpio;
    }

    public void TryInitializeGpioIde() {
        __IdeGpio.Initialize();
    }

    public synchronized void SetPower(int gpioIndex, boolean power) {
        if (__Power[gpioIndex] != power)
            System.out.println("GPIO: port " + gpioIndex + " power " + (power ? "on" : "off"));
        __Power[gpioIndex] = power;
    }

    public synchronized boolean DevicePower(int gpioIndex) {
        return __Power[gpioIndex];
    }

    public boolean DevicePowerFault(int gpioIndex) {
        return Input("power-fault-" + gpioIndex);
    }

    public synchronized void SetOperationLed(int gpioIndex, boolean isTurnedOn) {
        if (__Led[gpioIndex] != isTurnedOn)
            System.out.println("GPIO: port " + gpioIndex + " LED " + (isTurnedOn ? "on" : "off"));
        __Led[gpioIndex] = isTurnedOn;
    }

    public synchronized boolean GetOperationLed(int gpioIndex) {
        return __Led[gpioIndex];
    }

    public void SwitchLedTask(boolean enable) {
        __LedTask = enable;
    }

    public boolean IsLedTaskEnabled() {
        return __LedTask;
    }

    public synchronized void DisplayClear() {
        Arrays.fill(__Display, ' ');
        __Cursor = 0;
        ShowDisplay();
    }

    public synchronized void DisplaySetHome() {
        __Cursor = 0;
    }

    public synchronized void DisplaySetPosition(byte position) {
        __Cursor = position & 0x7F;
    }

    public synchronized void DisplayWriteChar(char value) {
        Put(value);
        ShowDisplay();
    }

    public synchronized void DisplayWriteText(String text) {
        for (char value : text.toCharArray())
            Put(value);
        ShowDisplay();
    }

    public synchronized void DisplayWriteBytes(byte[] bytes) {
        for (byte value : bytes)
            Put((char) (value & 0xFF));
        ShowDisplay();
    }

    private void Put(char value) {
        __Display[__Cursor] = value;
        __Cursor = (__Cursor + 1) & 0x7F;
    }

    // the two rows, printed and kept in display.txt
    private void ShowDisplay() {
        String text = new String(__Display, 0, 16) + "\n" + new String(__Display, 64, 16) + "\n";
        if (text.equals(__DisplayText))
            return;
        __DisplayText = text;
        System.out.print("GPIO display:\n" + text);
        try {
            Files.writeString(UnitCore.UnitFile("display.txt").toPath(), text);
        } catch (IOException ex) {
            AtolaLogger.WriteError(ex);
        }
    }

    public synchronized void ShowUnitIP(boolean show) {
        if (!show)
            return;
        DisplayClear();
        try {
            DisplayWriteText(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException ex) {
            AtolaLogger.WriteError(ex);
        }
    }

    public synchronized boolean SelectCurrentMeasure(int gpioIndex, int interval) {
        if (gpioIndex < 0 || gpioIndex > IDE_GPIO_INDEX || !GetGpioDevice(IsMainGpioIndex(gpioIndex)).IsInitialized())
            return false;
        __MeasureIndex = gpioIndex;
        return true;
    }

    public synchronized boolean SendStartMeasure(boolean main) {
        __Measuring = __MeasureIndex >= 0 && IsMainGpioIndex(__MeasureIndex) == main && GetGpioDevice(main).IsInitialized();
        return __Measuring;
    }

    public synchronized void SendStopMeasure(boolean main) {
        if (IsMainGpioIndex(__MeasureIndex) == main)
            __Measuring = false;
    }

    // a read delivers the samples in current-<gpio index>.txt once: a line "I5 I12" of raw 16-bit readings each;
    // without the file the port draws no current
    public synchronized int ReadMeasure(boolean main, byte[] buffer) throws IOException {
        if (!__Measuring || IsMainGpioIndex(__MeasureIndex) != main)
            return 0;
        File samples = UnitCore.UnitFile("current-" + __MeasureIndex + ".txt");
        List<String> lines = samples.exists() ? Files.readAllLines(samples.toPath()) : List.of("0 0");
        ByteBuffer out = ByteBuffer.wrap(buffer);
        for (String line : lines) {
            String[] values = line.trim().split("\\s+");
            if (values.length < 2 || out.remaining() < 4)
                continue;
            out.putShort(Short.parseShort(values[0])).putShort(Short.parseShort(values[1]));
        }
        return out.position();
    }
}
