package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.Led

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure3x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val led: Led = outer.__Gson.fromJson(it.toString(), Led::class.java)
		val result: Any? = receiver.SetLed(led)
		outer.SendResponse(context, result ?: Any())
	}
}
