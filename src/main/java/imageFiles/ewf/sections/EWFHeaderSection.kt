package imageFiles.ewf.sections

import imageFiles.ewf.data.ITransformingChannel
import imageFiles.ewf.sections.headerSectionCategories.MainCategory
import imageFiles.ewf.sections.headerSectionCategories.SourcesCategory
import java.nio.ByteBuffer
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream

/**
 * The case metadata: zlib-compressed text, UTF-16 with a byte order mark in header2 (as written), ASCII in header.
 * Lines: the number of categories, then per category its name and its tab-separated identifiers and values.
 */
class EWFHeaderSection(type: SectionType, start: Long, nextOffset: Long, size: Long)
    : EWFSection(type, start, nextOffset, size)
{
    val main = MainCategory()
    val sources = SourcesCategory()

    override fun ReadSection(io: ITransformingChannel) {
        val compressed = ByteBuffer.allocate((Size - DESCRIPTOR_SIZE).toInt())
        io.Read(compressed, BodyOffset)
        val bytes = InflaterInputStream(compressed.array().inputStream()).use { it.readAllBytes() }
        val text = if (Type == SectionType.Header2) String(bytes, Charsets.UTF_16) else String(bytes, Charsets.ISO_8859_1)
        val lines = text.split('\n').map { it.trimEnd('\r') }
        val mainAt = lines.indexOf("main")
        if (mainAt >= 0 && mainAt + 2 < lines.size) main.FromLines(lines[mainAt + 1], lines[mainAt + 2], TAB)
        val sourcesAt = lines.indexOf("srce")
        if (sourcesAt >= 0 && sourcesAt + 4 < lines.size) sources.FromLines(lines[sourcesAt + 2], lines[sourcesAt + 4], TAB)
    }

    override fun WriteSection(io: ITransformingChannel) {
        val (mainIds, mainValues) = main.ToLines(TAB)
        val (sourcesIds, sourcesValues) = sources.ToLines(TAB)
        val text = "3\nmain\n$mainIds\n$mainValues\n\nsrce\n0\t1\n$sourcesIds\n0\t0\n$sourcesValues\n\nsub\n0\t1\np\tn\tid\tnu\tco\tgu\n0\t0\n\t\t\t\t\t\n\n"
        val bytes = if (Type == SectionType.Header2) byteArrayOf(0xff.toByte(), 0xfe.toByte()) + text.toByteArray(Charsets.UTF_16LE) else text.toByteArray(Charsets.ISO_8859_1)
        val compressed = java.io.ByteArrayOutputStream()
        val deflater = Deflater(Deflater.BEST_COMPRESSION)
        DeflaterOutputStream(compressed, deflater).use { it.write(bytes) }
        deflater.end()
        WriteFinalizeSectionDescriptor(io, io.Write(ByteBuffer.wrap(compressed.toByteArray()), BodyOffset))
    }

    companion object {
        private const val TAB = '\t'
    }
}
