package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.GetSubLogDataParams

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure2x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val params: GetSubLogDataParams = outer.__Gson.fromJson(it.toString(), GetSubLogDataParams::class.java)
		val result: Any? = receiver.GetSubLog(params)
		outer.SendResponse(context, result ?: Any())
	}
}
