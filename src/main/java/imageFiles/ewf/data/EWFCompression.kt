/*
 * Compresses, decompresses and checksums EWF data through the zlib binding held in the parameters.
 * Output buffers are direct little-endian buffers sized to the compression bound of one chunk, and
 * they are reused across calls. A result is therefore valid only until the next call that draws on
 * the same buffer. CompressChunks spreads a batch of chunks over the common fork-join pool, giving
 * each chunk its own buffer.
 */
package imageFiles.ewf.data

import common.extensions.ToLittleEndian
import imageFiles.ewf.EWFParameters
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.enums.ZlibResult
import imageFiles.ewf.exceptions.internal.EWFCompressionException
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ForkJoinPool

class EWFCompression(private val __Parameters: EWFParameters)
{
	private val __ParallelPool = ForkJoinPool.commonPool()

	/**
	 * One output buffer per chunk in a parallel batch, so tasks never share a destination; grown
	 * on demand by CompressChunks.
	 */
	private val __ParallelBuffers by lazy { (0 until 8).map { AllocateNewBuffer() }.toMutableList() }
	private val __CompressionBuffer by lazy { AllocateNewBuffer() }
	private val __BufferForReadCompressed by lazy { AllocateNewBuffer() }

	private fun AllocateNewBuffer(): ByteBuffer
	{
		return ByteBuffer.allocateDirect(__Parameters.zlib.CompressBound(__Parameters.chunkSize.toLong()).toInt()).ToLittleEndian()
	}

	fun AllocateBuffer(size: Int): ByteBuffer
	{
		return AllocateOrGetBuffer(size, __CompressionBuffer)
	}

	fun AllocateBufferForReadCompressed(size: Int): ByteBuffer
	{
		return AllocateOrGetBuffer(size, __BufferForReadCompressed)
	}

	/**
	 * Returns the shared buffer cleared and limited to size when it fits; otherwise a fresh buffer
	 * that is not kept, so the shared one never grows.
	 */
	private fun AllocateOrGetBuffer(size: Int, existingBuffer: ByteBuffer): ByteBuffer
	{
		val buffer: ByteBuffer
		if (size > existingBuffer.capacity())
		{
			buffer = ByteBuffer.allocateDirect(size).ToLittleEndian()
		}
		else
		{
			buffer = existingBuffer.clear().limit(size)
		}

		return buffer
	}

	fun Compress(src: ByteBuffer, level: EWFCompressionLevel): ByteBuffer
	{
		// The bound depends only on the remaining input bytes and must fit an Int, because it
		// becomes a buffer size.
		val minRequiredSizeForCompressedData = __Parameters.zlib.CompressBound(src.remaining().toLong())
		require(minRequiredSizeForCompressedData <= Int.MAX_VALUE)

		val bufferForCompressedData = AllocateBuffer(minRequiredSizeForCompressedData.toInt())
		__Parameters.zlib.Compress2(bufferForCompressedData, src, level.zlibCompressionLevel)

		return bufferForCompressedData
	}

	fun CompressChunks(chunks: List<ByteBuffer>): List<ByteBuffer>
	{
		val chunkCount = chunks.size
		// Without growing the pool, zip would silently drop chunks beyond the buffer count; e.g.
		// 10 chunks with 8 buffers adds 2.
		if (chunkCount > __ParallelBuffers.size)
		{
			__ParallelBuffers.addAll((0 until (chunkCount - __ParallelBuffers.size)).map { AllocateNewBuffer() })
		}

		val futures = chunks.zip(
			__ParallelBuffers
		).map { (src: ByteBuffer, dst: ByteBuffer) ->
			CompletableFuture.supplyAsync({
				dst.clear()
				val compressionResult = __Parameters.zlib.Compress2(dst, src, __Parameters.compressionLevel.zlibCompressionLevel)
				return@supplyAsync compressionResult to dst
			}, __ParallelPool)
		}

		// Waits for every task before checking any result, so one zlib error fails the whole batch
		// only after all tasks have finished.
		val results = futures.map { it.get() }
		results.forEach { (res, _) -> ThrowIfZlibError(res) }
		return results.map { it.second }
	}

	fun Decompress(src: ByteBuffer, dst: ByteBuffer)
	{
		ThrowIfZlibError(__Parameters.zlib.Uncompress(dst, src))
	}

	private fun ThrowIfZlibError(res: ZlibResult)
	{
		if (!res.isOk())
		{
			throw EWFCompressionException(res)
		}
	}

	fun CalculateChecksum(data: ByteBuffer): Int
	{
		return __Parameters.zlib.Adler32(data)
	}
}
