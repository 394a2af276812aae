// Stand-in for the unit's ATA command result with the time it took
package Common;

import Common.Enums.ATAResult;

public class ATAResultWithData {
    private final ATAResult __Result;

    public ATAResultWithData(ATAResult result, long elapsedNanoseconds) {
        __Result = result;
    }

    public boolean IsOK() {
        return __Result == ATAResult.ataOk;
    }
}
