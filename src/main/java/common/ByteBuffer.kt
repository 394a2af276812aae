@file:JvmName("ByteBufferKt")

package common

fun ByteArray.DecodeHex(): String = joinToString("") { "%02x".format(it) }

fun EncodeHex(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
