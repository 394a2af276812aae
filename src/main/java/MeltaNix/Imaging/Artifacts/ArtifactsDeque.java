package MeltaNix.Imaging.Artifacts;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;

// Serialized matches, from the searcher to whoever sends them on
public class ArtifactsDeque {

    abstract static class AbstractMatchSerializer {
        abstract void Serialize(ByteBuffer dest);

        abstract int MatchSize();
    }

    private final ConcurrentLinkedDeque<ByteBuffer> __Matches = new ConcurrentLinkedDeque<>();

    void AddOne(AbstractMatchSerializer serializer) {
        ByteBuffer match = ByteBuffer.allocate(serializer.MatchSize());
        serializer.Serialize(match);
        __Matches.addLast(match.flip());
    }

    // The oldest serialized match, or null
    public ByteBuffer Poll() {
        return __Matches.pollFirst();
    }
}
