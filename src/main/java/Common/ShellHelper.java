package Common;

import java.io.ByteArrayOutputStream;

public class ShellHelper {
    public static class ShellResult {
        private final String __Output;

        ShellResult(String output) {
            __Output = output;
        }

        public String Output() {
            return __Output;
        }
    }

    private static String Run(String command, boolean withErrors) {
        try {
            var builder = new ProcessBuilder("bash", "-c", command).redirectErrorStream(withErrors);
            if (!withErrors)
                builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            var process = builder.start();
            var output = new ByteArrayOutputStream();
            process.getInputStream().transferTo(output);
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            AtolaLogger.WriteError(e);
            return "";
        }
    }

    public static String RunShellCommand(String command) {
        return Run(command, true);
    }

    public static String RunShellCommandStdOut(String command) {
        return Run(command, false);
    }

    public static ShellResult RunShellCommandFull(String command) {
        return new ShellResult(Run(command, true));
    }
}
