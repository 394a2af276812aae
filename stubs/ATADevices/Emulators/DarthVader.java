// Stand-in for the unit's bad-sector emulator: reads fail in the ranges listed in bad-<channel name>.txt in the unit folder ("LBA count" a line)
package ATADevices.Emulators;

import ATADevices.ATAChannel;
import Common.ATAResultWithData;
import Common.AtolaLogger;
import Common.Enums.ATAResult;
import Common.Enums.DiskResult;
import Common.Result;
import MeltaNix.UnitCore;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DarthVader {
    public static Result GetDestructionStatus(ATAChannel channel, long LBA, int LBCount, boolean read) {
        return new Result(IsBad(channel, LBA, LBCount, read) ? DiskResult.Error : DiskResult.Ok);
    }

    public static ATAResultWithData GetDestructionATAStatus(ATAChannel channel, long LBA, short LBCount, boolean read) {
        return new ATAResultWithData(IsBad(channel, LBA, LBCount, read) ? ATAResult.ataERR : ATAResult.ataOk, 0);
    }

    private static boolean IsBad(ATAChannel channel, long LBA, long LBCount, boolean read) {
        File bad = UnitCore.UnitFile("bad-" + channel.Name().replace(" ", "") + ".txt");
        if (!read || !bad.isFile())
            return false;
        try {
            for (String line : Files.readAllLines(bad.toPath())) {
                String[] range = line.trim().split("\\s+");
                if (range.length == 2 && LBA < Long.parseLong(range[0]) + Long.parseLong(range[1]) && Long.parseLong(range[0]) < LBA + LBCount)
                    return true;
            }
        } catch (IOException | NumberFormatException ex) {
            AtolaLogger.WriteError(ex);
        }
        return false;
    }
}
