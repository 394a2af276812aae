package imageFiles.ewf.sections

import imageFiles.ewf.data.ITransformingChannel

/**
 * Ends a segment that another segment follows; points at itself.
 */
internal class EWFNextSection(start: Long, nextOffset: Long, size: Long)
    : EWFSection(SectionType.Next, start, nextOffset, size)
{
    override fun ReadSection(io: ITransformingChannel) {
    }

    override fun WriteSection(io: ITransformingChannel) {
        WriteFinalizeSectionDescriptorWithNextOffset(io, SectionStart)
    }
}
