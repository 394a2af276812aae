/*
 * Builds hash digests, resuming from a saved state when one is given, and implements the native
 * one by keeping the whole hash state in a direct buffer that each native call reads and writes in
 * place. Create chooses the implementation, then callers feed data through UpdateByteBuffer and
 * read the hex result with GetFinalDigest.
 */
package Hashing

import Common.AtolaLogger
import Common.Helper
import common.DecodeHex
import common.extensions.ToByteBuffer
import common.extensions.byteArray
import common.extensions.slice
import java.nio.ByteBuffer

object NativeDigest {
    fun Create(type: HashType, state:DigestState?): AbstractDigest {
        val openSSLStateSize = JniOpenSSL().GetFullStateSize(type.ordinal)
        val buffer: ByteBuffer? = state?.Bytes()?.ToByteBuffer()
        // Falls back to CryptoPPDigest for SHA224 and SHA384, and for any saved state whose byte
        // count differs from the native full state size. For example, a state of 100 bytes where
        // the native size is 200 is resumed by CryptoPPDigest. A matching state goes to
        // OpenSSLDigest as is.
        return if (type == HashType.htSHA224 || type == HashType.htSHA384 || (state != null &&  (buffer==null || openSSLStateSize != buffer.remaining()))) {
            CryptoPPDigest(type).apply{ if (state != null) Resume(state) }
        } else {
            OpenSSLDigest(type, buffer)
        }
    }
    class OpenSSLDigest(Type: HashType, state: ByteBuffer?): AbstractDigest(Type) {
        private val __Jni = JniOpenSSL()
        private val __FullStateSize = __Jni.GetFullStateSize(Type.ordinal)
        private var __HashState: ByteBuffer = ByteBuffer.allocateDirect(__FullStateSize)
        private val __DigestSize: Int

        init {
            if (state == null)
                Reset()
            else
                __HashState.put(state).clear()
            __DigestSize = __Jni.GetDigestSize(Type.ordinal)
        }

        private fun Update(data: ByteBuffer) {
            // A heap buffer fails here with IllegalArgumentException, because the native code is
            // given the buffer itself.
            require(data.isDirect)
            __Jni.Update(__HashState, data, Type.ordinal)
            // Marks the slice as fully consumed, since the native call does not move its position.
            data.position(data.limit())
        }

        @Synchronized
        override fun UpdateByteBuffer( byteBuffer: ByteBuffer,offset: Int, size:Int) {
            // Both checks only log a warning and let the update go ahead.
            if(byteBuffer.capacity()<size)
                AtolaLogger.WriteWarning("UpdateByteBuffer: byteBuffer.capacity() < size    ${byteBuffer.capacity()} < ${size}")
            if(!byteBuffer.isDirect)
                AtolaLogger.WriteWarning("UpdateByteBuffer: !byteBuffer.isDirect()")
            val slice = byteBuffer.slice(offset, size)
            byteBuffer.rewind()

            Update(slice)
        }

        override fun GetState(): DigestState {
            return DigestState(Type, Helper.GetBytesFromByteBuffer(__HashState), __FullStateSize )
        }

        private fun GetFinalResult(): ByteArray {
            val bb = ByteBuffer.allocateDirect(__DigestSize)
            val result: Int = __Jni.GetFinalResult(__HashState, bb, Type.ordinal)
            // The native call signals success by returning 1, and any other value is turned into
            // an exception.
            if (result != 1) {
                throw NativeDigestError()
            }
            return bb.byteArray()
        }

        // Finalizes a copy so this digest can keep being updated
        override fun GetFinalDigest(): String {
            return OpenSSLDigest(Type, GetState().Bytes().ToByteBuffer()).GetFinalResult().DecodeHex()
        }

        override fun Reset() {
            __Jni.Init(__HashState, Type.ordinal)
        }
    }
}
