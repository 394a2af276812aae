package ralmeLor.progress

internal class RalmeLorContextShowDialogClosure2(private val context: RalmeLorContext) : () -> Unit {
	override fun invoke() {
		context.CloseDialog()
	}
}
