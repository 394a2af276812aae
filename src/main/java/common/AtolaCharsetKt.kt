@file:JvmName("AtolaCharsetKt")

package common

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CharsetEncoder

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
