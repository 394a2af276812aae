package Hashing

import Common.Helper
import java.nio.ByteBuffer

class JniOpenSSL {
    companion object {
        init {
            Helper.LoadNativeLibrary("Crypto")
        }
    }

    /**
     * The function resets the state of <paramref name="hashState"/> , setting it so a new digest computation can be started.
     * The state is assumed to have enough room to store the DigestType state of a specified type
     */
    external fun Init(hashState: ByteBuffer, digestType: Int)

    /**
     *
     * The function performs a hash, taking a <paramref name="dataBuffer"/> and hashing it. The current state of the
     * hash, defined in <paramref name="hashState"/> by <paramref name="digestType"/>, is used and updated by
     * this update.
     */
    external fun Update(hashState: ByteBuffer, dataBuffer: ByteBuffer, digestType: Int)

    external fun GetFinalResult(hashState: ByteBuffer, result: ByteBuffer, digestType: Int): Int

    external fun GetDigestSize(digestType: Int): Int

    external fun GetFullStateSize(digestType: Int): Int
}
