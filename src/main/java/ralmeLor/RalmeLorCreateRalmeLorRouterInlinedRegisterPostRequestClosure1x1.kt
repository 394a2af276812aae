package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.settings.RalmeLorSettings

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure1x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val settings: RalmeLorSettings = outer.__Gson.fromJson(it.toString(), RalmeLorSettings::class.java)
		val result: Any? = receiver.Start(settings)
		outer.SendResponse(context, result ?: Any())
	}
}
