package Common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// The charsets a searched text may be written in
public enum HelperCharset {
    US_ASCII(StandardCharsets.US_ASCII),
    UTF8(StandardCharsets.UTF_8),
    UTF16BE(StandardCharsets.UTF_16BE),
    Latin1(StandardCharsets.ISO_8859_1);

    public final Charset Charset;

    HelperCharset(Charset charset) {
        Charset = charset;
    }
}
