package MeltaNix.Imaging.Artifacts;

import Common.HelperCharset;

import org.web3j.crypto.MnemonicUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Finds a BIP39 seed phrase in a match: English list words, one whitespace apart, whose checksum holds
class BIP39Verifier {
    private static final int[] WORD_COUNTS = {24, 21, 18, 15, 12};
    private final Set<String> __Words = new HashSet<>(MnemonicUtils.getWords());

    //position: where the match starts in the current data; offset: the current data's offset in its stream
    BIP39Result VerifyByteData(ByteBuffer match, int position, long offset, HelperCharset charset) {
        int width = (int) charset.Charset.newEncoder().averageBytesPerChar();
        String text = charset.Charset.decode(match.duplicate()).toString();
        List<String> words = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        int end = -1;
        for (int i = 0; i <= text.length(); ++i) {
            if (i < text.length() && IsLetter(text.charAt(i))) {
                continue;
            }
            int start = i;
            while (start > 0 && IsLetter(text.charAt(start - 1))) {
                --start;
            }
            if (start == i) {
                continue;
            }
            String word = text.substring(start, i).toLowerCase(Locale.ROOT);
            //a word cut by the match's ends is not taken
            boolean listed = start > 0 && i < text.length() && __Words.contains(word);
            if (!listed || start != end + 1 || " \t\n\u000B\f\r".indexOf(text.charAt(start - 1)) < 0) {
                BIP39Result result = FindPhrase(words, starts, end, position, offset, width);
                if (result != null) {
                    return result;
                }
                words.clear();
                starts.clear();
            }
            if (listed) {
                words.add(word);
                starts.add(start);
                end = i;
            }
        }
        BIP39Result result = FindPhrase(words, starts, end, position, offset, width);
        return result != null ? result : new BIP39Result(false, 0, 0, offset);
    }

    //the first and longest phrase in a run of list words
    private BIP39Result FindPhrase(List<String> words, List<Integer> starts, int runEnd, int position, long offset, int width) {
        for (int first = 0; first + WORD_COUNTS[WORD_COUNTS.length - 1] <= words.size(); ++first) {
            for (int count : WORD_COUNTS) {
                int last = first + count;
                if (last <= words.size() && MnemonicUtils.validateMnemonic(String.join(" ", words.subList(first, last)))) {
                    int phraseEnd = last < words.size() ? starts.get(last) - 1 : runEnd;
                    return new BIP39Result(true, position + starts.get(first) * width, (phraseEnd - starts.get(first)) * width, offset);
                }
            }
        }
        return null;
    }

    private static boolean IsLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
