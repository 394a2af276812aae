package Common.Regex;

public class HyperscanException extends Exception {
    public HyperscanException(String message) {
        super(message);
    }
}
