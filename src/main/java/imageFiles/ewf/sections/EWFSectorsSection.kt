package imageFiles.ewf.sections

import imageFiles.ewf.data.ITransformingChannel

/**
 * The chunks of one portion; they follow the descriptor back to back.
 */
class EWFSectorsSection(start: Long, nextOffset: Long, size: Long)
    : EWFSection(SectionType.Sectors, start, nextOffset, size)
{
    var WrittenLength = 0L

    val MediaDataStartOffset: Long get() = BodyOffset

    override fun ReadSection(io: ITransformingChannel) {
        WrittenLength = Size - DESCRIPTOR_SIZE
    }

    override fun WriteSection(io: ITransformingChannel) {
        WriteFinalizeSectionDescriptor(io, WrittenLength)
    }
}
