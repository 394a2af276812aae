// Stand-in for the unit's sector transfer buffer and the result of its last transfer
package Common.Buffers;

import Common.DiskResultWithData;
import Common.Enums.DiskResult;
import java.nio.ByteBuffer;

public class CopyBuffer {
    private final ByteBuffer __Buffer;
    private DiskResultWithData __Result;

    public CopyBuffer(int size) {
        this(new DiskResultWithData(DiskResult.Ok, ByteBuffer.allocateDirect(size)));
    }

    public CopyBuffer(DiskResultWithData result) {
        __Buffer = result.Data();
        __Result = result;
    }

    public ByteBuffer Buffer() {
        return __Buffer;
    }

    public DiskResultWithData Result() {
        return __Result;
    }

    public void SetResult(DiskResult result) {
        __Result = new DiskResultWithData(result, __Buffer);
    }
}
