package Common.Regex;

// Called for each match end of one pattern; true stops the scan
public interface HyperscanCallback {
    boolean OnMatch(long from, long toExclusive);
}
