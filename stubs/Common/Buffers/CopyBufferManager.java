// Stand-in for the unit's pool of sector transfer buffers
package Common.Buffers;

import ATADevices.ATADisk;
import java.util.concurrent.ConcurrentLinkedDeque;

public class CopyBufferManager {
    private static final int SECTORS_PER_BUFFER = 256;

    private static final CopyBufferManager __Instance = new CopyBufferManager();

    private final ConcurrentLinkedDeque<CopyBuffer> __Free = new ConcurrentLinkedDeque<>();

    public static CopyBufferManager Instance() {
        return __Instance;
    }

    public CopyBuffer Allocate(ATADisk disk) {
        int size = SECTORS_PER_BUFFER * (disk == null ? 512 : disk.SectorSize());
        for (CopyBuffer buffer : __Free)
            if (buffer.Buffer().capacity() >= size && __Free.remove(buffer)) {
                buffer.Buffer().clear();
                return buffer;
            }
        return new CopyBuffer(size);
    }

    public void Free(CopyBuffer buffer) {
        __Free.push(buffer);
    }
}
