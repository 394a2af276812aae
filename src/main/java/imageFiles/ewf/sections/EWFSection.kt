package imageFiles.ewf.sections

import common.extensions.ToLittleEndian
import imageFiles.ewf.ADLER32CHECKSUM_LEN
import imageFiles.ewf.data.AllocateReadWithChecksum
import imageFiles.ewf.data.ITransformingChannel
import java.nio.ByteBuffer

enum class SectionType(val Name: String) {
    Header("header"),
    Header2("header2"),
    Volume("volume"),
    Data("data"),
    Sectors("sectors"),
    Table("table"),
    Table2("table2"),
    Hash("hash"),
    Digest("digest"),
    Next("next"),
    Done("done")
}

/**
 * A section: the 76-byte descriptor (type, next section offset, size, Adler-32) at [SectionStart], then its body.
 */
abstract class EWFSection(val Type: SectionType, var SectionStart: Long, var NextOffset: Long, var Size: Long) {
    val BodyOffset: Long get() = SectionStart + DESCRIPTOR_SIZE

    abstract fun ReadSection(io: ITransformingChannel)

    abstract fun WriteSection(io: ITransformingChannel)

    /**
     * Reads the body that ends with its Adler-32 and returns it without the checksum.
     */
    protected fun ReadBody(io: ITransformingChannel): ByteBuffer = io.AllocateReadWithChecksum((Size - DESCRIPTOR_SIZE).toInt(), BodyOffset)

    /**
     * Writes the descriptor of a section whose body of [bodyLength] bytes follows it.
     */
    protected fun WriteFinalizeSectionDescriptor(io: ITransformingChannel, bodyLength: Number) {
        Size = DESCRIPTOR_SIZE + bodyLength.toLong()
        WriteDescriptor(io, SectionStart + Size)
    }

    /**
     * Writes the descriptor of a section without a body (next, done), pointing at [nextOffset].
     */
    protected fun WriteFinalizeSectionDescriptorWithNextOffset(io: ITransformingChannel, nextOffset: Long) {
        Size = DESCRIPTOR_SIZE.toLong()
        WriteDescriptor(io, nextOffset)
    }

    private fun WriteDescriptor(io: ITransformingChannel, nextOffset: Long) {
        NextOffset = nextOffset
        val descriptor = AllocateZeros(DESCRIPTOR_SIZE - ADLER32CHECKSUM_LEN)
        descriptor.put(Type.Name.toByteArray(Charsets.US_ASCII))
        descriptor.position(16)
        descriptor.putLong(NextOffset)
        descriptor.putLong(Size)
        descriptor.clear()
        io.WriteWithChecksum(descriptor, SectionStart)
    }

    companion object {
        const val DESCRIPTOR_SIZE = 76

        fun AllocateZeros(size: Int): ByteBuffer = ByteBuffer.allocate(size).ToLittleEndian()

        /**
         * A new section of type [T] that is not placed in a file yet.
         */
        inline fun <reified T : EWFSection> MakeWithoutDimensions(): T =
            T::class.java.getDeclaredConstructor(Long::class.java, Long::class.java, Long::class.java)
                .apply { isAccessible = true }
                .newInstance(0L, 0L, 0L)

        /**
         * Reads the descriptor at [start]: the type name, the next section offset and the size.
         */
        fun ReadDescriptor(io: ITransformingChannel, start: Long): Triple<String, Long, Long> {
            val descriptor = io.AllocateReadWithChecksum(DESCRIPTOR_SIZE, start)
            val name = ByteArray(16).also { descriptor.get(it) }
            return Triple(String(name, Charsets.US_ASCII).trimEnd('\u0000'), descriptor.long, descriptor.long)
        }
    }
}
