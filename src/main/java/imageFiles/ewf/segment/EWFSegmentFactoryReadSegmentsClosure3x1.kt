/*
 * Wraps an EWFFileIo as a no-argument callback; invoking it casts the stored receiver to EWFFileIo
 * and closes it.
 */
package imageFiles.ewf.segment

import imageFiles.ewf.data.EWFFileIo

internal class EWFSegmentFactoryReadSegmentsClosure3x1(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, EWFFileIo::class.java, "close", "close()V", 0),
	() -> Any? {
	fun invokeClose() {
		val fileIo: EWFFileIo = this.receiver as EWFFileIo
		fileIo.close()
	}

	override fun invoke() {
		this.invokeClose()
	}
}
