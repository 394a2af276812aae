package Common;

public class Pair<F, S> {
    private final F __First;
    private final S __Second;

    public Pair(F first, S second) {
        __First = first;
        __Second = second;
    }

    public F GetFirst() {
        return __First;
    }

    public S GetSecond() {
        return __Second;
    }
}
