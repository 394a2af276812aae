package Common;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class Helper {
    public static void ThreadSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            AtolaLogger.WriteError(e);
        }
    }

    public static void LoadNativeLibrary(String name) {
        System.loadLibrary(name);
    }

    public static byte[] GetBytesFromByteBuffer(ByteBuffer buffer) {
        ByteBuffer all = buffer.duplicate();
        all.rewind();
        byte[] bytes = new byte[all.remaining()];
        all.get(bytes);
        return bytes;
    }

    // The disk that holds the root file system, as named under /sys/block
    public static String FindBootDevice() {
        return ShellHelper.RunShellCommandStdOut("lsblk -no pkname \"$(findmnt -n -o SOURCE /)\"").trim();
    }

    public static RandomAccessFile GetBootDeviceFile() throws FileNotFoundException {
        return new RandomAccessFile("/dev/" + FindBootDevice(), "rw");
    }

    public static void RemountRootRW() {
        ShellHelper.RunShellCommand("mount -o remount,rw /");
    }

    public static void RemountRootRO() {
        ShellHelper.RunShellCommand("mount -o remount,ro /");
    }

    public static byte[] ConvertToBytes(int value) {
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }

    // "41 42 0A"
    public static String ConvertByteBufferToHexStringWithSpaces(ByteBuffer buffer) {
        StringBuilder result = new StringBuilder();
        for (int i = buffer.position(); i < buffer.limit(); ++i) {
            result.append(result.length() == 0 ? "" : " ").append(String.format("%02X", buffer.get(i)));
        }
        return result.toString();
    }

    public static ByteBuffer ConvertStringToByteBuffer(String text, HelperCharset charset) throws java.nio.charset.CharacterCodingException {
        return charset.Charset.newEncoder().encode(java.nio.CharBuffer.wrap(text));
    }
}
