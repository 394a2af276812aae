package common

import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

enum class AtolaCharset(val Charset: Charset) {
    ASCII(Charsets.US_ASCII),
    UTF8(Charsets.UTF_8),
    UTF16LE(Charsets.UTF_16LE),
    UTF16BE(Charsets.UTF_16BE),
    Latin1(Charsets.ISO_8859_1);

    companion object {
        val encoders: Array<CharsetEncoder> = entries.map { it.Charset.newEncoder() }.toTypedArray()
    }
}
