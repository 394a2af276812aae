package common.dataSources

import java.nio.ByteBuffer

abstract class AbstractDataSource : IDataSource {
    protected var __IsDirty = false

    protected abstract fun ReadInternal(dstBuffer: ByteBuffer, offset: Long): Int

    protected abstract fun WriteInternal(srcBuffer: ByteBuffer, offset: Long): Int

    override fun Read(dstBuffer: ByteBuffer, offset: Long): Int = ReadInternal(dstBuffer, offset)

    override fun Write(srcBuffer: ByteBuffer, offset: Long): Int = WriteInternal(srcBuffer, offset)

    override fun Flush() {
        __IsDirty = false
    }

    override fun close() {
    }
}
