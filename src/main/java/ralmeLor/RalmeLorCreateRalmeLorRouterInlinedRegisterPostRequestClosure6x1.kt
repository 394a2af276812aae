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
		val data = outer.__Gson.fromJson(it.toString(), PortMeasure::class.java)
		val measure: PortMeasure = data
		val result: Any? = receiver.SwitchMeasure(measure)
		val response: Any = result ?: Any()
		outer.SendResponse(context,
				response)
	}
}
