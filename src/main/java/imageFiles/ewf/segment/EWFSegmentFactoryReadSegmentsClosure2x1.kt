/*
 * Wraps an EWFSegment as a no-argument callback; calling it casts the stored receiver back and
 * closes that segment.
 */
package imageFiles.ewf.segment

internal class EWFSegmentFactoryReadSegmentsClosure2x1(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, EWFSegment::class.java, "close", "close()V", 0),
	() -> Any? {
	fun invokeClose() {
		val segment: EWFSegment = this.receiver as EWFSegment
		segment.close()
	}

	override fun invoke() {
		this.invokeClose()
	}
}
