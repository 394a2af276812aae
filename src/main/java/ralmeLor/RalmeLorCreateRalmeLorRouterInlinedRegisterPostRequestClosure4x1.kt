/*
 * Parses a POST body as a DialogAnswer with the shared Gson, passes it to SetDialogAnswer and
 * sends the result, substituting a plain Any when it is null.
 */
package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.progress.dialog.DialogAnswer

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure4x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val answer: DialogAnswer = outer.__Gson.fromJson(it.toString(), DialogAnswer::class.java)
		val result: Any? = receiver.SetDialogAnswer(answer)
		outer.SendResponse(context, result ?: Any())
	}
}
