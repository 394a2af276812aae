/*
 * Wraps another data source so that each read or write either moves every remaining byte of the
 * buffer or throws EWFInvalidIoException; size, flush and close pass straight through.
 */
package imageFiles.ewf.data

import common.dataSources.IDataSource
import imageFiles.ewf.exceptions.internal.EWFInvalidIoException
import java.nio.ByteBuffer

class EWFErrorHandlingDataSourceDecorator(private val __DataSource: IDataSource) : IDataSource
{
	override fun Size(): Long
	{
		return __DataSource.Size()
	}

	override fun close()
	{
		__DataSource.close()
	}

	override fun Flush()
	{
		__DataSource.Flush()
	}

	private inline fun DoIo(buf: ByteBuffer, offset: Long, io: (ByteBuffer, Long) -> Int): Int
	{
		val pos = buf.position()
		val slice = buf.slice()
		val result = try
		{
			io(slice, offset)
		}
		catch (e: Throwable)
		{
			// All underlying errors are wrapped so they surface as an input/output error.
			throw EWFInvalidIoException(e)
		}

		buf.put(slice)
		// Restoring the saved position leaves the caller's buffer position where it started after
		// a successful transfer.
		buf.position(pos)

		// Since the position was restored, remaining equals the requested length: with 512 bytes
		// remaining, a result of 511 or 0 throws.
		if (result <= 0 || result != buf.remaining())
		{
			throw EWFInvalidIoException("input/output error")
		}

		return result
	}

	override fun Read(dstBuffer: ByteBuffer, offset: Long): Int
	{
		return DoIo(dstBuffer, offset)
		{
			buf: ByteBuffer, offset: Long -> __DataSource.Read(buf, offset)
		}
	}

	override fun Write(srcBuffer: ByteBuffer, offset: Long): Int
	{
		return DoIo(srcBuffer, offset)
		{
			buf: ByteBuffer, offset: Long -> __DataSource.Write(buf, offset)
		}
	}
}
