package Hashing

import common.DecodeHex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.random.Random

class NativeDigestTest {
    private val data = Random(6).nextBytes(1000)
    private val buffer = ByteBuffer.allocateDirect(data.size).put(data).flip()

    private fun Expected(type: HashType, size: Int = data.size) =
        MessageDigest.getInstance(type.name.substring(2).replace("SHA", "SHA-")).digest(data.copyOf(size)).DecodeHex()

    // Feeds data[from until to] in pieces at offsets into the same buffer
    private fun Feed(digest: AbstractDigest, from: Int, to: Int) =
        listOf(0, 1, 64, 200, 1000).filter { it in from..to }.zipWithNext { a, b -> digest.UpdateByteBuffer(buffer, a, b - a) }

    private fun Routed(type: HashType) =
        if (type == HashType.htSHA224 || type == HashType.htSHA384) CryptoPPDigest::class else NativeDigest.OpenSSLDigest::class

    @Test
    fun EachTypeMatchesMessageDigest() {
        for (type in HashType.values()) {
            val digest = NativeDigest.Create(type, null)
            assertEquals(Routed(type), digest::class)
            Feed(digest, 0, 1000)
            assertEquals(Expected(type), digest.GetFinalDigest(), type.name)
        }
    }

    @Test
    fun ResumeFinalAndReset() {
        for (type in HashType.values()) {
            val first = NativeDigest.Create(type, null)
            Feed(first, 0, 200)
            assertEquals(Expected(type, 200), first.GetFinalDigest(), type.name)
            val resumed = NativeDigest.Create(type, first.GetState())
            assertEquals(Routed(type), resumed::class)
            Feed(resumed, 200, 1000)
            Feed(first, 200, 1000)
            assertEquals(Expected(type), resumed.GetFinalDigest(), type.name)
            assertEquals(Expected(type), first.GetFinalDigest(), type.name)
            first.Reset()
            Feed(first, 0, 64)
            assertEquals(Expected(type, 64), first.GetFinalDigest(), type.name)
        }
    }

    @Test
    fun StateOfOtherSizeGoesToCryptoPP() {
        for (type in HashType.values()) {
            val state = CryptoPPDigest(type).apply { Feed(this, 0, 200) }.GetState()
            val resumed = NativeDigest.Create(type, state)
            assertEquals(CryptoPPDigest::class, resumed::class)
            Feed(resumed, 200, 1000)
            assertEquals(Expected(type), resumed.GetFinalDigest(), type.name)
        }
    }
}
