package Common.Regex;

// Hyperscan's hs_expr_ext_t of one pattern: a field left at zero is not used
public class HyperscanExpressionExtensions {
    public long MinOffset;
    public long MaxOffset;
    public long MinLength;
    public int EditDistance;
    public int HammingDistance;

    public static HyperscanExpressionExtensions[] Empty(int size) {
        HyperscanExpressionExtensions[] result = new HyperscanExpressionExtensions[size];
        for (int i = 0; i < size; ++i) {
            result[i] = new HyperscanExpressionExtensions();
        }
        return result;
    }

    long[] ToArray() {
        return new long[]{MinOffset, MaxOffset, MinLength, EditDistance, HammingDistance};
    }
}
