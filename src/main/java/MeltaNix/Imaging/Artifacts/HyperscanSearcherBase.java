package MeltaNix.Imaging.Artifacts;

import Common.Block;
import Common.Regex.HyperscanException;
import Common.Regex.HyperscanRegex;

import java.nio.ByteBuffer;

//Feeds consecutive data blocks (position 0 to limit) to one Hyperscan stream. A match is taken with 20 bytes of data
//on each side: the last 20 bytes of a block are scanned with the next block, and the last overlap bytes of the previous
//block are kept for the matches that start in it. A block that does not follow the previous one, or the last, ends it.
abstract class HyperscanSearcherBase implements AutoCloseable {

    static class PreviousData {
        private ByteBuffer __Data = ByteBuffer.allocateDirect(0);

        int Size() {
            return __Data.limit();
        }

        boolean IsEmpty() {
            return Size() == 0;
        }

        //copies from Size() + offset (offset < 0) until match is full
        void CopyToMatch(ByteBuffer match, int offset) {
            ByteBuffer part = __Data.duplicate();
            part.position(Size() + offset).limit(part.position() + match.remaining());
            match.put(part);
        }

        void Set(ByteBuffer data, int size) {
            if (__Data.capacity() < size) {
                __Data = ByteBuffer.allocateDirect(size);
            }
            __Data.clear();
            __Data.put(data.duplicate().position(data.limit() - size)).flip();
        }

        ByteBuffer Tail(int size) {
            return __Data.duplicate().position(Size() - size);
        }

        void Clear() {
            __Data.limit(0);
        }
    }

    protected String[] __Patterns;
    protected HyperscanRegex __Regex;
    protected final ArtifactsDeque __Artifacts;
    protected final int __SectorSize;
    protected long __CurrentDataBaseOffset;
    protected long __ContinuousDataBaseOffset;
    protected final PreviousData __PreviousData = new PreviousData();
    protected static final int SURROUNDINGS = 20;
    private final int __Overlap;
    private ByteBuffer __Unscanned;
    private long __NextOffset = -1;

    HyperscanSearcherBase(ArtifactsDeque artifacts, int overlap, int sectorSize) {
        __Artifacts = artifacts;
        __Overlap = overlap;
        __SectorSize = sectorSize;
    }

    //Searches the next block of data; dataRange is where it lies on the disk
    void Feed(ByteBuffer data, Block dataRange, boolean isLastBlock) throws HyperscanException {
        if (!BeforeFeed(data, dataRange, isLastBlock, __Artifacts)) {
            return;
        }
        if (__Unscanned != null) {
            __Regex.Scan(__Unscanned);
        }
        int unscanned = isLastBlock ? 0 : Math.min(SURROUNDINGS, data.limit());
        __Regex.Scan(data.duplicate().position(0).limit(data.limit() - unscanned));
        __PreviousData.Set(data, Math.min(Math.max(__Overlap, unscanned), data.limit()));
        __Unscanned = __PreviousData.Tail(unscanned);
        __NextOffset = __CurrentDataBaseOffset + data.limit();
        if (isLastBlock) {
            EndStream();
        }
    }

    protected boolean BeforeFeed(ByteBuffer data, Block dataRange, boolean isLastBlock, ArtifactsDeque artifacts) throws HyperscanException {
        long offset = dataRange.LBA() * __SectorSize;
        if (offset != __NextOffset) {
            //the previous block is still the current data here
            EndStream();
            __PreviousData.Clear();
            __ContinuousDataBaseOffset = offset;
        }
        __CurrentDataBaseOffset = offset;
        return true;
    }

    private void EndStream() throws HyperscanException {
        if (__NextOffset != -1) {
            __Regex.Scan(__Unscanned);
            __Regex.Reset();
            __NextOffset = -1;
            __Unscanned = null;
        }
    }
}
