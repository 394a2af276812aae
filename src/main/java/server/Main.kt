package server

import kotlinx.coroutines.DelicateCoroutinesApi

@OptIn(DelicateCoroutinesApi::class)
fun main() {
    Runtime.getRuntime().addShutdownHook(Thread { Server.Stop() })
    Server.Start(System.getProperty("productVersion"))
}
