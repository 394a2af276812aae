package Hashing

import java.nio.ByteBuffer

/**
 * Base for digest implementations; the hash type is fixed for the life of the instance.
 */
abstract class AbstractDigest(val Type: HashType) {
    /**
     * A stored result marks the digest as finalized, and volatile lets toString see that from any
     * thread.
     */
    @Volatile
    private var __Result: ByteArray? = null

    private val IsNotFinalized: Boolean
        get() = __Result == null

    @Synchronized
    override fun toString(): String {
        return "${this::class.simpleName}(Type=$Type, IsFinalized=${!IsNotFinalized})";
    }

    abstract fun Reset()

    abstract fun UpdateByteBuffer(byteBuffer: ByteBuffer, offset:Int, size: Int)

    /**
     * The function exports the state information.
     *
     * This enables the internal state to be stored separately as a set of bytes or bytearray.
     */
    abstract fun GetState(): DigestState

    abstract fun GetFinalDigest(): String
}
