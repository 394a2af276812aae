// Stand-in for the unit's disk command result with the data it moved
package Common;

import Common.Enums.DiskResult;
import java.nio.ByteBuffer;

public class DiskResultWithData {
    private final DiskResult __DiskResult;
    private final ByteBuffer __Data;

    public DiskResultWithData(DiskResult diskResult, ByteBuffer data) {
        __DiskResult = diskResult;
        __Data = data;
    }

    // no data moved: nothing was read
    public static DiskResultWithData CreateEmpty() {
        return new DiskResultWithData(DiskResult.Error, ByteBuffer.allocateDirect(0));
    }

    public DiskResult DiskResult() {
        return __DiskResult;
    }

    public ByteBuffer Data() {
        return __Data;
    }
}
