package MeltaNix.Imaging.Artifacts;

import Common.AtolaLogger;
import Common.Block;
import Common.Helper;
import Common.HelperCharset;
import Common.Regex.HyperscanCallback;
import Common.Regex.HyperscanException;
import Common.Regex.HyperscanExpressionExtensions;
import Common.Regex.HyperscanRegex;

import MeltaNix.Scripts.HyperscanHelpers;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;

//Hyperscan implementation of searcher
class HyperscanSearcher extends HyperscanSearcherBase {

    private class RegexSerializer extends ArtifactsDeque.AbstractMatchSerializer {

        //positions and size
        long ToByte;
        //search item number
        short RegexNumber;
        ByteBuffer Match;

        @Override
        void Serialize(ByteBuffer dest) {
            dest.put((byte) ArtifactType.Regex.ordinal());
            dest.putShort(RegexNumber);
            dest.putLong(ToByte);
            dest.put(Match);
        }

        @Override
        int MatchSize() {
            return 1 + Short.BYTES + Long.BYTES + Match.remaining();
        }
    }

    private class KeywordSerializer extends ArtifactsDeque.AbstractMatchSerializer {

        //positions and size
        long FromByte;
        ByteBuffer Match;

        @Override
        void Serialize(ByteBuffer dest) {
            dest.put((byte) ArtifactType.Keyword.ordinal());
            dest.putLong(FromByte);
            dest.putShort((short) Match.remaining());
            dest.put(Match);
        }

        @Override
        int MatchSize() {
            return 1 + Long.BYTES + Short.BYTES + Match.remaining();
        }
    }

    private class BIP39Serializer extends ArtifactsDeque.AbstractMatchSerializer {

        //positions and size
        long FromByte;
        ByteBuffer Match;

        @Override
        void Serialize(ByteBuffer dest) {
            dest.put((byte) ArtifactType.BIP39.ordinal());
            dest.putLong(FromByte);
            dest.putShort((short) Match.remaining());
            dest.put(Match);
        }

        @Override
        int MatchSize() {
            return 1 + Long.BYTES + Short.BYTES + Match.remaining();
        }
    }

    private final String BIP39_REGEX = "([a-zA-Z]{3,10}\\s){11,23}([a-zA-Z]){3,10}";
    private final String BIP39_REGEX_UNICODE = "(([\\x00][a-zA-Z]){3,10}[\\x00][\\s]){11,23}([\\x00][a-zA-Z]){3,10}";
    private final int BIP39_MATCH_MAX_LENGTH = 312;
    private ByteBuffer __CurrentData;
    private final RegexSerializer __RegexSerializer = new RegexSerializer();
    private final KeywordSerializer __KeywordsSerializer = new KeywordSerializer();
    private final BIP39Serializer __BIP39Serializer = new BIP39Serializer();
    private final int __KeywordsStartIndex;
    private final int __BIP39StartIndex;
    private final boolean __BIP39;
    private final BIP39Verifier __BIP39Verifier;
    private BIP39Result __BIP39LastResult;

    HyperscanSearcher(ArrayList<String> regexes, boolean BIP39, ArrayList<String> keywords, HelperCharset keywordsCharset, ArtifactsDeque artifacts, int sectorSize)
            throws HyperscanException, CharacterCodingException {
        super(artifacts, 102, sectorSize);
        //need here, because these checks used into CreatePatterns method
        Preconditions.checkNotNull(regexes);
        Preconditions.checkNotNull(BIP39);
        Preconditions.checkNotNull(keywords);
        Preconditions.checkNotNull(keywordsCharset);
        Preconditions.checkNotNull(artifacts);
        Preconditions.checkArgument(regexes.size() < Short.MAX_VALUE);
        Preconditions.checkArgument(keywords.size() < Short.MAX_VALUE);
        this.__BIP39 = BIP39;
        __Patterns = CreatePatterns(regexes, keywords, keywordsCharset);
        __KeywordsStartIndex = regexes.size();
        if (this.__BIP39) {
            this.__BIP39Verifier = new BIP39Verifier();
            this.__BIP39StartIndex = this.__KeywordsStartIndex + keywords.size();
        } else {
            this.__BIP39Verifier = null;
            this.__BIP39StartIndex = -1;
        }
        int size = __Patterns.length;
        this.__Regex = HyperscanRegex.Create(__Patterns, CreateCallbacks(size), HyperscanExpressionExtensions.Empty(size), GetRegexFlags(size));
        this.__Regex.Compile();
    }

    //match length
    private int GetMatchLength(int patternNumber) {
        if (this.__BIP39 && patternNumber >= this.__BIP39StartIndex) {
            return BIP39_MATCH_MAX_LENGTH;
        }
        if (patternNumber >= __KeywordsStartIndex) {
            //keyword byte count derived from its escaped pattern length
            return (__Patterns[patternNumber].length() - 4) / 4;
        }
        return 62;
    }

    private String[] CreatePatterns(ArrayList<String> regexes, ArrayList<String> keywords, HelperCharset keywordsCharset)
            throws CharacterCodingException {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(regexes);
        for (String word : keywords) {
            Preconditions.checkNotNull(word);
            Preconditions.checkArgument(word.length() > 0);
            String literals = HyperscanHelpers.HexStringToRegexLiteralsString(
                    Helper.ConvertByteBufferToHexStringWithSpaces(
                            Helper.ConvertStringToByteBuffer(word, keywordsCharset)));
            //\b tests single bytes: in UTF-16BE the keyword takes in the 0x00 half of the next character and \B tests the bytes beyond
            result.add(keywordsCharset == HelperCharset.UTF16BE ? "\\B" + literals + "\\x00\\B" : "\\b" + literals + "\\b");
        }
        if (this.__BIP39) {
            result.add(BIP39_REGEX);
            result.add(BIP39_REGEX_UNICODE);
        }
        return result.toArray(new String[result.size()]);
    }

    static int[] GetRegexFlags(int size) {
        return new int[size];
    }

    private HyperscanCallback[] CreateCallbacks(int count) {

        HyperscanCallback[] callbacks = new HyperscanCallback[count];
        for (int i = 0; i < callbacks.length; ++i) {
            final int patternNumber = i;
            callbacks[i] = new HyperscanCallback() {
                @Override
                public boolean OnMatch(long from, long toExclusive) {
                    if (from != 0) {
                        AtolaLogger.Write(String.format("Hyperscan callback: from offset not equals zero. %d", from));
                        return true;
                    }
                    long realTo = -1;
                    int pos = HyperscanSearcher.this.__CurrentData.position();
                    int lim = HyperscanSearcher.this.__CurrentData.limit();
                    int length = GetMatchLength(patternNumber);
                    try {
                        //from = (-overlapped part behind last block)
                        //to = (+ entire artifact + header/footer)
                        //real = (-header/footer)
                        int relativeToOverlapped = (int) ((toExclusive - (HyperscanSearcher.this.__CurrentDataBaseOffset - HyperscanSearcher.this.__ContinuousDataBaseOffset))) 
                                + SURROUNDINGS;
                        int relativeFromOverlapped = relativeToOverlapped - (length + 2 * SURROUNDINGS);
                        if (relativeToOverlapped > HyperscanSearcher.this.__CurrentData.limit()
                                || relativeFromOverlapped + HyperscanSearcher.this.__PreviousData.Size() < 0) {
                            //out of current data, continue
                            if (relativeToOverlapped - SURROUNDINGS <= HyperscanSearcher.this.__CurrentData.limit()
                                    && //Ignore if after current buffer less half of footer size
                                    relativeFromOverlapped + HyperscanSearcher.this.__PreviousData.Size() + SURROUNDINGS >= 0) {
                                //Ignore if before previous buffer less half of header size
                                return false;
                            }
                            AtolaLogger.WriteError(String.format("Unexpected to-offset. Pattern number: %d, "
                                    + "to:%d, __CurrentDataBaseOffset: %d, __ContinuousDataBaseOffset: %d", patternNumber, toExclusive,
                                    HyperscanSearcher.this.__CurrentDataBaseOffset, HyperscanSearcher.this.__ContinuousDataBaseOffset));
                            return false;
                        }
                        ByteBuffer match;
                        if (relativeFromOverlapped < 0) {
                            //offset behind cache
                            if (HyperscanSearcher.this.__CurrentDataBaseOffset == 0) {
                                //this is start of stream
                                return false;
                            }
                            //previous data
                            if (HyperscanSearcher.this.__PreviousData.IsEmpty()) {
                                throw new HyperscanException("Negative offset  after reset.");
                            }
                            //copy piece prev buffer to new
                            match = ByteBuffer.allocateDirect(length + 2 * SURROUNDINGS);
                            match.limit(-relativeFromOverlapped);
                            HyperscanSearcher.this.__PreviousData.CopyToMatch(match, relativeFromOverlapped);
                            HyperscanSearcher.this.__CurrentData.position(pos).limit(pos + length + 2 * SURROUNDINGS + relativeFromOverlapped);
                            match.limit(length + 2 * SURROUNDINGS);
                            match.put(HyperscanSearcher.this.__CurrentData);
                            match.clear();
                        } else {
                            if (HyperscanSearcher.this.__BIP39 && patternNumber >= HyperscanSearcher.this.__BIP39StartIndex) {
                                int bip39start = relativeFromOverlapped;
                                if (HyperscanSearcher.this.__BIP39LastResult != null
                                        && relativeFromOverlapped < HyperscanSearcher.this.__BIP39LastResult.GetStart() + HyperscanSearcher.this.__BIP39LastResult.GetLength()
                                        && (HyperscanSearcher.this.__CurrentDataBaseOffset - HyperscanSearcher.this.__ContinuousDataBaseOffset) == HyperscanSearcher.this.__BIP39LastResult.GetOffset()) {
                                    bip39start = HyperscanSearcher.this.__BIP39LastResult.GetStart() + HyperscanSearcher.this.__BIP39LastResult.GetLength();
                                }
                                HyperscanSearcher.this.__CurrentData.position(bip39start).limit(Math.min(bip39start + length * 2, lim));
                            } else {
                                HyperscanSearcher.this.__CurrentData.position(relativeFromOverlapped).limit(relativeToOverlapped);
                            }
                            match = HyperscanSearcher.this.__CurrentData.slice();
                        }
                        realTo = relativeToOverlapped + HyperscanSearcher.this.__CurrentDataBaseOffset - SURROUNDINGS;

                        if (HyperscanSearcher.this.__BIP39 && patternNumber >= HyperscanSearcher.this.__BIP39StartIndex) {
                            HelperCharset charset = patternNumber == HyperscanSearcher.this.__BIP39StartIndex
                                    ? HelperCharset.US_ASCII : HelperCharset.UTF16BE;
                            BIP39Result res = HyperscanSearcher.this.__BIP39Verifier.VerifyByteData(match, HyperscanSearcher.this.__CurrentData.position(), HyperscanSearcher.this.__CurrentDataBaseOffset - HyperscanSearcher.this.__ContinuousDataBaseOffset, charset);
                            if (res.IsSuccess()) {
                                HyperscanSearcher.this.__BIP39LastResult = res;
                                HyperscanSearcher.this.__BIP39Serializer.FromByte = HyperscanSearcher.this.__CurrentDataBaseOffset + res.GetStart();
                                HyperscanSearcher.this.__CurrentData.position(res.GetStart() - SURROUNDINGS).limit(res.GetStart() + res.GetLength() + SURROUNDINGS);
                                HyperscanSearcher.this.__BIP39Serializer.Match = HyperscanSearcher.this.__CurrentData.slice();
                                HyperscanSearcher.this.__Artifacts.AddOne(HyperscanSearcher.this.__BIP39Serializer);
                            }
                            return false;
                        }

                        if (patternNumber < HyperscanSearcher.this.__KeywordsStartIndex) {
                            HyperscanSearcher.this.__RegexSerializer.RegexNumber = (short) patternNumber;
                            HyperscanSearcher.this.__RegexSerializer.ToByte = realTo;
                            HyperscanSearcher.this.__RegexSerializer.Match = match;
                            HyperscanSearcher.this.__Artifacts.AddOne(HyperscanSearcher.this.__RegexSerializer);
                        } else {
                            if (length <= Short.MAX_VALUE) {
                                HyperscanSearcher.this.__KeywordsSerializer.FromByte = realTo - length;
                                HyperscanSearcher.this.__KeywordsSerializer.Match = match;
                                HyperscanSearcher.this.__Artifacts.AddOne(HyperscanSearcher.this.__KeywordsSerializer);
                            }
                        }
                        return false;
                    } catch (Throwable e) {
                        AtolaLogger.Write(String.format("Match handler failed. Pattern: %d, LBA: %d, offset: %d",
                                patternNumber, realTo / HyperscanSearcher.this.__SectorSize, realTo % HyperscanSearcher.this.__SectorSize));
                        AtolaLogger.WriteError(e);
                    } finally {
                        //as defer
                        HyperscanSearcher.this.__CurrentData.position(pos).limit(lim);
                    }
                    return false;
                }
            };
        }
        return callbacks;
    }

    @Override
    protected boolean BeforeFeed(ByteBuffer data, Block dataRange, boolean isLastBlock, ArtifactsDeque artifacts) throws HyperscanException {
        super.BeforeFeed(data, dataRange, isLastBlock, artifacts);
        __CurrentData = data;
        return true;
    }

    @Override
    public void close() throws Exception {
        this.__Regex.close();
    }

}
