// Stand-in for the unit's disk command result with the data it moved and the time it took
package Common;

import Common.Enums.DiskResult;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class Result extends DiskResultWithData {
    public static final Result OK = new Result(DiskResult.Ok);
    public static final Result Error = new Result(DiskResult.Error);

    private long __ElapsedNanoseconds;

    public Result(DiskResult diskResult) {
        this(diskResult, ByteBuffer.allocateDirect(0), 0);
    }

    public Result(DiskResult diskResult, ByteBuffer data, int size) {
        super(diskResult, data);
    }

    public boolean OK() {
        return DiskResult() == DiskResult.Ok;
    }

    public boolean IsNotOK() {
        return !OK();
    }

    public void SetElapsedTime(long time, TimeUnit unit) {
        __ElapsedNanoseconds = unit.toNanos(time);
    }

    public long ElapsedTime(TimeUnit unit) {
        return unit.convert(__ElapsedNanoseconds, TimeUnit.NANOSECONDS);
    }
}
