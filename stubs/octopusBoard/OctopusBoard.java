// Stand-in for the octopus board: answers its one-byte commands on the far end of its serial line (a pseudo-terminal)
package octopusBoard;

import java.io.IOException;
import java.io.RandomAccessFile;

public class OctopusBoard extends Thread {
    private final RandomAccessFile __Line;

    // ports whose relays switch; a port that breaks drops out of the replies
    public volatile int PortCount;

    // an unplugged board reads commands and answers none
    public volatile boolean Unplugged;

    private int __State;

    public OctopusBoard(String line, int portCount) throws IOException {
        __Line = new RandomAccessFile(line, "rw");
        PortCount = portCount;
        setDaemon(true);
    }

    public int State() {
        return __State;
    }

    @Override
    public void run() {
        try {
            int command;
            while ((command = __Line.read()) >= 0) {
                if (Unplugged)
                    continue;
                // the test command is answered with a zero byte, any other sets the ports and reports them
                if ((command & 0x80) != 0) {
                    __Line.write(0);
                    continue;
                }
                __State = command & ((1 << PortCount) - 1);
                __Line.write(__State);
                System.out.println("octopus ports: " + Integer.toBinaryString(__State));
            }
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        new OctopusBoard(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 7).run();
    }
}
