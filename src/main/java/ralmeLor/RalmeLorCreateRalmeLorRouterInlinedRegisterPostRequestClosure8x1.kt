package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.DisplayCommand

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure8x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val command: DisplayCommand = outer.__Gson.fromJson(it.toString(), DisplayCommand::class.java)
		val result: Any? = receiver.WriteDisplay(command)
		outer.SendResponse(context, result ?: Any())
	}
}
