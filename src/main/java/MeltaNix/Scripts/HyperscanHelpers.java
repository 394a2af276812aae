package MeltaNix.Scripts;

public class HyperscanHelpers {
    // "41 42 0A" -> "\x41\x42\x0A": bytes as literals of a Hyperscan pattern
    public static String HexStringToRegexLiteralsString(String hex) {
        StringBuilder result = new StringBuilder();
        for (String item : hex.trim().split("\\s+")) {
            if (item.length() != 2) {
                throw new IllegalArgumentException("Not a hex byte: " + item);
            }
            result.append("\\x").append(item);
        }
        return result.toString();
    }
}
