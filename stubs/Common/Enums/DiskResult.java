// Stand-in for the unit's disk command results
package Common.Enums;

public enum DiskResult {
    Ok, Error, Timeout, Aborted
}
