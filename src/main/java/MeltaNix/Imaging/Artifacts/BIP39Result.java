package MeltaNix.Imaging.Artifacts;

// A BIP39 phrase found in the current data: start and length in bytes, offset of the data in its stream
class BIP39Result {
    private final boolean __Success;
    private final int __Start;
    private final int __Length;
    private final long __Offset;

    BIP39Result(boolean success, int start, int length, long offset) {
        __Success = success;
        __Start = start;
        __Length = length;
        __Offset = offset;
    }

    boolean IsSuccess() {
        return __Success;
    }

    int GetStart() {
        return __Start;
    }

    int GetLength() {
        return __Length;
    }

    long GetOffset() {
        return __Offset;
    }
}
