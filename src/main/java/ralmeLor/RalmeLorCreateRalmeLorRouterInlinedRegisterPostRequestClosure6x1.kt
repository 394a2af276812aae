package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.PortMeasure

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure6x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val measure: PortMeasure = outer.__Gson.fromJson(it.toString(), PortMeasure::class.java)
		val result: Any? = receiver.SwitchMeasure(measure)
		outer.SendResponse(context, result ?: Any())
	}
}
