/*
 * Declares zlib-style compression, decompression, bound and Adler-32 operations over ByteBuffers,
 * with a lazily created JVM-backed implementation shared through the companion.
 */
package imageFiles.ewf.zlib

import imageFiles.ewf.enums.ZlibCompressionLevel
import imageFiles.ewf.enums.ZlibResult
import java.nio.ByteBuffer

interface IZlib {
	companion object {
		/**
		 * Lazily obtain a platform-appropriate [IZlib] implementation for use.
		 */
		val platformZlib: IZlib by lazy { JVMZlib() }
	}

	fun Compress2(dst: ByteBuffer,
		src: ByteBuffer,
		level: ZlibCompressionLevel = ZlibCompressionLevel.Z_BEST_COMPRESSION): ZlibResult

	fun Uncompress(dst: ByteBuffer, src: ByteBuffer): ZlibResult

	fun CompressBound(srcLen: Long): Long

	fun Adler32(src: ByteBuffer): Int
}
