/*
 * Handles the Done section, which marks the end of the image and has no body to read.
 */
package imageFiles.ewf.sections

import imageFiles.ewf.data.ITransformingChannel

internal class EWFDoneSection(start: Long, nextOffset: Long, size: Long)
    : EWFSection(SectionType.Done, start, nextOffset,size)
{
    override fun ReadSection( io: ITransformingChannel) {
        // Nothing to read: the section has no body
    }

    override fun WriteSection(io: ITransformingChannel) {
        // Passes this section's own start as the next offset, so the descriptor points back at
        // itself.
        WriteFinalizeSectionDescriptorWithNextOffset(io, SectionStart)
    }
}
