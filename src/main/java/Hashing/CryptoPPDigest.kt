package Hashing

import common.DecodeHex
import org.bouncycastle.crypto.digests.EncodableDigest
import org.bouncycastle.crypto.digests.MD5Digest
import org.bouncycastle.crypto.digests.SHA1Digest
import org.bouncycastle.crypto.digests.SHA224Digest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHA384Digest
import org.bouncycastle.crypto.digests.SHA512Digest
import org.bouncycastle.crypto.ExtendedDigest
import java.nio.ByteBuffer

// A digest whose state is exported and resumed through Bouncy Castle's encoded digest states
class CryptoPPDigest(Type: HashType) : AbstractDigest(Type) {
    private var __Digest: ExtendedDigest = Create(null)

    private fun Create(state: ByteArray?): ExtendedDigest = when (Type) {
        HashType.htMD5 -> if (state == null) MD5Digest() else MD5Digest(state)
        HashType.htSHA1 -> if (state == null) SHA1Digest() else SHA1Digest(state)
        HashType.htSHA224 -> if (state == null) SHA224Digest() else SHA224Digest(state)
        HashType.htSHA256 -> if (state == null) SHA256Digest() else SHA256Digest(state)
        HashType.htSHA384 -> if (state == null) SHA384Digest() else SHA384Digest(state)
        HashType.htSHA512 -> if (state == null) SHA512Digest() else SHA512Digest(state)
    }

    @Synchronized
    fun Resume(state: DigestState) {
        __Digest = Create(state.Bytes())
    }

    @Synchronized
    override fun Reset() = __Digest.reset()

    @Synchronized
    override fun UpdateByteBuffer(byteBuffer: ByteBuffer, offset: Int, size: Int) {
        val bytes = ByteArray(size)
        byteBuffer.get(offset, bytes)
        __Digest.update(bytes, 0, size)
    }

    @Synchronized
    override fun GetState(): DigestState {
        val bytes = (__Digest as EncodableDigest).encodedState
        return DigestState(Type, bytes, bytes.size)
    }

    // Finalizes a copy so this digest can keep being updated
    @Synchronized
    override fun GetFinalDigest(): String {
        val copy = Create((__Digest as EncodableDigest).encodedState)
        return ByteArray(copy.digestSize).also { copy.doFinal(it, 0) }.DecodeHex()
    }
}
