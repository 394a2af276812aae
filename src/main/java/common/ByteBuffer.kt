@file:JvmName("ByteBufferKt")

package common

fun ByteArray.DecodeHex(): String = joinToString("") { "%02x".format(it) }

fun EncodeHex(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

fun java.nio.ByteBuffer.getByte(): Int = get().toInt() and 0xFF

fun java.nio.ByteBuffer.getUShort(): Int = short.toInt() and 0xFFFF

// The low 64 bits of a little-endian 128-bit counter at index
fun java.nio.ByteBuffer.uLong(index: Int): ULong = getLong(index).toULong()
