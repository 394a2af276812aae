package MeltaNix.Imaging.Artifacts;

import Common.Block;
import Common.HelperCharset;
import Common.Regex.HyperscanException;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HyperscanSearcherTest {
    static final String PHRASE = " abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about ";

    //"type:regex number:end" or "type:start" of each match, the disk fed in blocks of 1024 bytes
    static List<String> Search(byte[] disk, List<String> regexes, boolean bip39, List<String> keywords, HelperCharset charset) throws Exception {
        ArtifactsDeque deque = new ArtifactsDeque();
        try (HyperscanSearcher searcher = new HyperscanSearcher(new ArrayList<>(regexes), bip39, new ArrayList<>(keywords), charset, deque, 512)) {
            for (int offset = 0; offset < disk.length; offset += 1024) {
                searcher.Feed(ByteBuffer.allocateDirect(1024).put(disk, offset, 1024).flip(), new Block(offset / 512, 2), offset + 1024 == disk.length);
            }
        }
        List<String> result = new ArrayList<>();
        for (ByteBuffer match; (match = deque.Poll()) != null; ) {
            byte type = match.get();
            result.add(type == ArtifactType.Regex.ordinal() ? type + ":" + match.getShort() + ":" + match.getLong() : type + ":" + match.getLong());
        }
        return result;
    }

    static byte[] Disk(Object... offsetsAndBytes) {
        byte[] disk = new byte[4096];
        Arrays.fill(disk, (byte) '-');
        for (int i = 0; i < offsetsAndBytes.length; i += 2) {
            byte[] bytes = (byte[]) offsetsAndBytes[i + 1];
            System.arraycopy(bytes, 0, disk, (Integer) offsetsAndBytes[i], bytes.length);
        }
        return disk;
    }

    @Test
    void RegexMatchesAcrossBlocksWithNumberAndEnd() throws Exception {
        byte[] disk = Disk(2040, "pin=77".getBytes(), 3000, "id#5".getBytes());
        assertEquals(List.of("0:0:2045", "0:0:2046", "0:1:3004"), Search(disk, List.of("pin=[0-9]+", "id#[0-9]"), false, List.of(), HelperCharset.US_ASCII));
    }

    @Test
    void KeywordFoundAtStartNotInsideWord() throws Exception {
        byte[] disk = Disk(2046, " key ".getBytes(), 3000, "keyboard".getBytes());
        assertEquals(List.of("1:2047"), Search(disk, List.of(), false, List.of("key"), HelperCharset.US_ASCII));
        byte[] utf16 = Disk(2040, " key ".getBytes(StandardCharsets.UTF_16BE), 3000, "keyboard akey".getBytes(StandardCharsets.UTF_16BE));
        assertEquals(List.of("1:2042"), Search(utf16, List.of(), false, List.of("key"), HelperCharset.UTF16BE));
        assertThrows(CharacterCodingException.class, () -> Search(disk, List.of(), false, List.of("clé"), HelperCharset.US_ASCII));
        assertThrows(IllegalArgumentException.class, () -> Search(disk, List.of(), false, List.of(""), HelperCharset.US_ASCII));
    }

    @Test
    void ValidBIP39PhraseFoundOnceInvalidChecksumNot() throws Exception {
        byte[] disk = Disk(1874, PHRASE.getBytes(), 1500, PHRASE.replace("about", "abandon").getBytes(),
                2600, PHRASE.getBytes(StandardCharsets.UTF_16BE));
        assertEquals(List.of("2:1875", "2:2602"), Search(disk, List.of(), true, List.of(), HelperCharset.US_ASCII));
    }

    @Test
    void PatternThatDoesNotCompile() {
        assertThrows(HyperscanException.class, () -> Search(Disk(), List.of("a(b"), false, List.of(), HelperCharset.US_ASCII));
    }
}
