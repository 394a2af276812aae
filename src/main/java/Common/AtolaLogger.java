package Common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AtolaLogger {
    private static final Logger __Logger = Logger.getLogger("Security");

    public static void Write(String message) {
        __Logger.log(Level.FINE, message);
    }

    public static void Write(Throwable ex) {
        __Logger.log(Level.FINE, ex.toString(), ex);
    }

    public static void WriteInfo(String message) {
        __Logger.log(Level.INFO, message);
    }

    public static void WriteInfo(Throwable ex) {
        __Logger.log(Level.INFO, ex.toString(), ex);
    }

    public static void WriteWarning(String message) {
        __Logger.log(Level.WARNING, message);
    }

    public static void WriteWarning(Throwable ex) {
        __Logger.log(Level.WARNING, ex.toString(), ex);
    }

    public static void WriteError(String message) {
        __Logger.log(Level.SEVERE, message);
    }

    public static void WriteError(Throwable ex) {
        __Logger.log(Level.SEVERE, ex.toString(), ex);
    }
}
