/*
 * Implements those operations with java.util.zip Deflater, Inflater and Adler32, copying the
 * source's remaining bytes into an array and, on success, leaving dst positioned at its original
 * position with its limit at the end of the written output.
 */
package imageFiles.ewf.zlib

import common.extensions.byteArray
import imageFiles.ewf.enums.ZlibCompressionLevel
import imageFiles.ewf.enums.ZlibResult
import java.nio.ByteBuffer
import java.util.zip.Deflater
import java.util.zip.Inflater

class JVMZlib : IZlib {
	override fun Compress2(dst: ByteBuffer, src: ByteBuffer, level: ZlibCompressionLevel): ZlibResult {
		val deflater = Deflater(level.value)
		val origDstPosition = dst.position()
		deflater.setInput(src.slice().byteArray())
		deflater.finish()
		val destOutputByteArray = ByteArray(dst.remaining())
		val size = deflater.deflate(destOutputByteArray)
		deflater.end()
		// Output larger than dst's remaining space leaves the deflater unfinished, so dst is left
		// unwritten and Z_BUF_ERROR is returned.
		if (!deflater.finished()) {
			return ZlibResult.Z_BUF_ERROR
		}
		dst.put(destOutputByteArray, 0, size)
		dst.position(origDstPosition).limit(origDstPosition + size)
		return ZlibResult.Z_OK
	}

	override fun Uncompress(dst: ByteBuffer, src: ByteBuffer): ZlibResult {
		val inflater = Inflater()
		val origDstPosition = dst.position()
		inflater.setInput(src.slice().byteArray())
		val destOutputByteArray = ByteArray(dst.remaining())
		val size = inflater.inflate(destOutputByteArray)
		inflater.end()
		if (inflater.needsDictionary()) {
			return ZlibResult.Z_NEED_DICT
		}
		if (!inflater.finished()) {
			return ZlibResult.Z_BUF_ERROR
		}
		dst.put(destOutputByteArray, 0, size)
		dst.position(origDstPosition).limit(origDstPosition + size)
		return ZlibResult.Z_OK
	}

	override fun CompressBound(srcLen: Long): Long {
		return srcLen * 2
	}

	override fun Adler32(src: ByteBuffer): Int {
		val bufferPosition = src.position()
		val adler32 = java.util.zip.Adler32()
		adler32.update(src)
		// Because update consumes src up to its limit, the position is restored so the caller's
		// buffer is left unchanged.
		src.position(bufferPosition)
		return adler32.value.toInt()
	}
}
