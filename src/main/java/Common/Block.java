package Common;

// A range of sectors
public class Block {
    private final long __LBA;
    private final long __Count;

    public Block(long lba, long count) {
        __LBA = lba;
        __Count = count;
    }

    public long LBA() {
        return __LBA;
    }

    public int CountAsInt() {
        return Math.toIntExact(__Count);
    }
}
