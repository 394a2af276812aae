package common.dataSources

import java.nio.ByteBuffer

interface IDataSource : AutoCloseable {
    fun Size(): Long

    fun Read(dstBuffer: ByteBuffer, offset: Long): Int

    fun Write(srcBuffer: ByteBuffer, offset: Long): Int

    fun Flush()
}
