package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.PortPower

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure5x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val power: PortPower = outer.__Gson.fromJson(it.toString(), PortPower::class.java)
		val result: Any? = receiver.SetPortPower(power)
		outer.SendResponse(context, result ?: Any())
	}
}
