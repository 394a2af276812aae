package common

import java.nio.ByteBuffer
import java.nio.CharBuffer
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

fun String.Encode(encoder: CharsetEncoder): ByteBuffer {
    synchronized(encoder) {
        val result = ByteBuffer.allocateDirect((length * encoder.maxBytesPerChar()).toInt())
        val cr = encoder.reset().encode(CharBuffer.wrap(this), result, true)
        if (cr.isError) {
            cr.throwException()
        }
        encoder.flush(result)
        result.flip()
        return result
    }
}

fun String.Encode(c: AtolaCharset): ByteBuffer {
    return Encode(AtolaCharset.encoders[c.ordinal])
}
