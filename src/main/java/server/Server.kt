/*
 * Runs a Vert.x HTTP server on port 80. Its router adds an open CORS header to each response and
 * mounts the RalmeLor self-diagnose routes under /self-diagnose. Stop closes the Vertx instance
 * that Start created.
 */
package server

import io.vertx.core.Vertx
import io.vertx.core.http.HttpHeaders
import io.vertx.core.http.HttpServerOptions
import io.vertx.ext.web.Router
import kotlinx.coroutines.DelicateCoroutinesApi
import ralmeLor.RalmeLor
import fenroBex.UnitImplementation

object Server
{
    private const val PORT = 80

    private const val SELF_DIAGNOSE_MAIN_ROUTE = "/self-diagnose"

    private var vertx : Vertx? = null

    private var currentRalmeLor : RalmeLor? = null

    @DelicateCoroutinesApi
    fun Start(productVersion : String )
    {
        vertx = Vertx.vertx()

        val router: Router = Router.router(vertx)

        // Catch-all handler added first, so each request gets the header before ctx.next() hands
        // it on.
        router.route().handler { ctx ->
            ctx.response().putHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN,"*")
            ctx.next()
        }

        // Power-fault monitoring is switched on before RalmeLor receives the unit.
        val ralmeLor = RalmeLor(
                UnitImplementation(productVersion).apply { GPIO.SwitchPowerFaultMonitoring(true) })
        router.mountSubRouter(SELF_DIAGNOSE_MAIN_ROUTE, ralmeLor.CreateRalmeLorRouter(vertx!!))

        currentRalmeLor = ralmeLor

        val options : HttpServerOptions = HttpServerOptions().setMaxInitialLineLength(65536)
        vertx!!.createHttpServer(options)
            .requestHandler(router)
            .listen(PORT) { it ->
                if (it.succeeded()) {
                    println("Server is started on port $PORT")
                } else {
                    println("Failed to start server")
                }
            }
    }

    // Does nothing if Start never ran, since vertx is still null.
    fun Stop()
    {
        vertx?.close()
    }
}
