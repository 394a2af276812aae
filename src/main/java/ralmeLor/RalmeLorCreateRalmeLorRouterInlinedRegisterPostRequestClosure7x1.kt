/*
 * Parses a POST body as a ReadSectorModel with the shared Gson, passes it to ReadSector and sends
 * the result, substituting a plain Any when it is null.
 */
package ralmeLor

import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.RoutingContext
import ralmeLor.clientDataModels.ReadSectorModel

class RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure7x1(
	private val outer: RalmeLor,
	private val context: RoutingContext,
	private val receiver: RalmeLor,
) : Handler<Buffer> {
	override fun handle(it: Buffer) {
		val model: ReadSectorModel = outer.__Gson.fromJson(it.toString(), ReadSectorModel::class.java)
		val result: Any? = receiver.ReadSector(model)
		outer.SendResponse(context, result ?: Any())
	}
}
