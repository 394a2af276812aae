package imageFiles.ewf.exceptions.internal

import imageFiles.ewf.enums.ZlibResult
import java.io.IOException
import java.nio.ByteBuffer

class EWFIllegalArgumentException(message: String) : IllegalArgumentException(message)

class EWFIllegalStateException(message: String) : IllegalStateException(message)

class EWFInvalidIoException : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}

class EWFChecksumException(val position: Long, data: ByteBuffer) : IOException("checksum mismatch at $position (${data.limit()} bytes)")

class EWFCompressionException(val result: ZlibResult) : IOException("zlib error $result")

class EWFMetadataMaxLengthException(val name: String, val maxLength: Int) : IllegalArgumentException("$name is longer than $maxLength")
