package common.extensions

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteBuffer.ToLittleEndian(): ByteBuffer = order(ByteOrder.LITTLE_ENDIAN)

fun ByteBuffer.IsLittleEndian() = order() == ByteOrder.LITTLE_ENDIAN

fun ByteBuffer.skip(count: Int): ByteBuffer = position(position() + count)

val ByteBuffer.uInt: Long get() = int.toLong() and 0xFFFFFFFFL

// The bytes from position to limit, leaving the position alone
fun ByteBuffer.byteArray(): ByteArray = ByteArray(remaining()).also { duplicate().get(it) }

// A view of the bytes from..to, both inclusive, in the same byte order
fun ByteBuffer.slice(from: Int, to: Int): ByteBuffer = duplicate().limit(to + 1).position(from).slice().order(order())

fun ByteArray.ToByteBuffer(): ByteBuffer = ByteBuffer.allocateDirect(size).put(this).flip()
