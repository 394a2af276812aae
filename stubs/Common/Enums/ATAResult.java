// Stand-in for the unit's ATA command results
package Common.Enums;

public enum ATAResult {
    ataOk, ataRDYTimeout, ataDRQTimeout, ataHangUp, ataERR, ataUserAborted
}
