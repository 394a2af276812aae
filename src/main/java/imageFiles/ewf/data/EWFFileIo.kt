/*
 * Adapts a data source for EWF segment I/O: plain reads and writes pass through an error-handling
 * decorator, while the remaining methods add Adler-32 checksums or zlib compression via the
 * parameters' compression object. Compressed reads land in a shared buffer first and are then
 * decompressed into the caller's buffer. Compressed writes fall back to raw data plus a checksum
 * when compression does not pay off. Table chunk-offset lists are cached, holding up to 50
 * entries, and loaded through this object.
 */
package imageFiles.ewf.data

import common.LastUsedEntryPrioritizedCache
import common.dataSources.IDataSource
import common.extensions.IsLittleEndian
import common.extensions.ToLittleEndian
import imageFiles.ewf.ADLER32CHECKSUM_LEN
import imageFiles.ewf.EWFParameters
import imageFiles.ewf.enums.EWFCompressionLevel
import imageFiles.ewf.exceptions.internal.EWFChecksumException
import imageFiles.ewf.sections.ChunkOffsetList
import imageFiles.ewf.sections.EWFTableSection
import java.nio.ByteBuffer

class EWFFileIo(
	dataSource: IDataSource, private val __Parameters: EWFParameters
) : AutoCloseable, ITransformingChannel, IDataSource
{
	private val decorator = EWFErrorHandlingDataSourceDecorator(dataSource)
	override val EWFTableDataManager = LastUsedEntryPrioritizedCache<EWFTableSection, ChunkOffsetList>(50, EWFTableSection.ChunkOffsetListAllocator(this))

	private val __ChecksumBuffer: ByteBuffer = ByteBuffer.allocateDirect(ADLER32CHECKSUM_LEN).ToLittleEndian()

	override fun Read(dstBuffer: ByteBuffer, offset: Long): Int
	{
		return decorator.Read(dstBuffer, offset)
	}

	override fun Size(): Long
	{
		return decorator.Size()
	}

	override fun close()
	{
		decorator.close()
	}

	override fun Flush()
	{
		decorator.Flush()
	}

	override fun Write(srcBuffer: ByteBuffer, offset: Long): Int
	{
		return decorator.Write(srcBuffer, offset)
	}

	override fun ReadWithChecksum(dst: ByteBuffer, position: Long): Int
	{
		// The window must hold the data plus a trailing checksum, and little-endian order makes
		// the stored checksum read correctly.
		require(dst.remaining() > ADLER32CHECKSUM_LEN)
		require(dst.IsLittleEndian())

		val pos = dst.position()
		val limit = dst.limit()

		this.Read(dst, position)

		// The stored checksum is the last field of the window; e.g. position 0 and limit 104 with
		// a 4-byte checksum puts it at 100 and leaves 100 data bytes, which is the returned count.
		dst.position(limit - ADLER32CHECKSUM_LEN)
		val adlerRead = dst.int
		dst.position(pos).limit(limit - ADLER32CHECKSUM_LEN)
		val adlerComputed = __Parameters.compression.CalculateChecksum(dst)

		if (adlerRead != adlerComputed)
		{
			throw EWFChecksumException(position, dst)
		}

		// position/limit is undefined at this point, so reset them to the data without the checksum
		dst.position(pos).limit(limit - ADLER32CHECKSUM_LEN)

		return dst.remaining()
	}

	override fun WriteWithChecksum(src: ByteBuffer, position: Long): Int
	{
		// The second clear rewinds to position 0 with limit at capacity, so the whole checksum is
		// written.
		__ChecksumBuffer.clear()
		__ChecksumBuffer.putInt(__Parameters.compression.CalculateChecksum(src))
		__ChecksumBuffer.clear()

		var written = this.Write(src, position)
		// The checksum is placed directly after however many data bytes were actually written.
		written += this.Write(__ChecksumBuffer, position + written)
		return written
	}

	override fun ReadCompressed(dst: ByteBuffer, compressedLength: Int, position: Long): Int
	{
		require(compressedLength > 0)

		// The compressed bytes pass through the shared read buffer, so they are only valid until
		// the next compressed read.
		val bufferForCompressedData = __Parameters.compression.AllocateBufferForReadCompressed(compressedLength)
		bufferForCompressedData.clear().limit(compressedLength)
		this.Read(bufferForCompressedData, position)
		__Parameters.compression.Decompress(bufferForCompressedData, dst)

		// Returns whatever remains in dst after decompression, as the zlib binding leaves it.
		return dst.remaining()
	}

	override fun WriteCompressed(src: ByteBuffer, level: EWFCompressionLevel, position: Long, alwaysWriteCompressed: Boolean): CompressedWriteResult
	{
		val compressedData = __Parameters.compression.Compress(src, level)
		// Compressed data is kept only if forced or strictly smaller; equal or larger output is
		// stored raw with a checksum appended, and the flag records which form was written.
		val writeCompressed = alwaysWriteCompressed || compressedData.remaining() < src.remaining()
		val writtenLength = if (writeCompressed) this.Write(compressedData, position) else this.WriteWithChecksum(src, position)
		return CompressedWriteResult(writtenLength, writeCompressed)
	}
}
