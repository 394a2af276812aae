package gpio

import ATADevices.GPIO.IUnitState
import Common.AtolaLogger

// a named monitor of a GPIO board's state: it reports each port that falls into power fault
abstract class GpioListener(private val __Name: String) : Runnable {
    private var __Thread: Thread? = null

    @Volatile
    private var __IsStopped = false

    abstract fun GetUnitStateInternal(): IUnitState

    abstract fun IsInitialized(): Boolean

    abstract fun Initialize()

    @Synchronized
    fun Start(): Boolean {
        if (__Thread != null)
            return false
        __IsStopped = false
        __Thread = Thread(this, __Name).apply { isDaemon = true; start() }
        return true
    }

    @Synchronized
    fun Stop(): Boolean {
        val thread = __Thread ?: return false
        __IsStopped = true
        thread.interrupt()
        thread.join()
        __Thread = null
        return true
    }

    override fun run() {
        val reported = HashSet<Int>()
        while (!__IsStopped) {
            try {
                if (!IsInitialized())
                    Initialize()
                if (IsInitialized()) {
                    val faults = GetUnitStateInternal().GetPowerFaults().toSet()
                    for (gpioIndex in faults)
                        if (reported.add(gpioIndex))
                            AtolaLogger.WriteError("$__Name: power fault on GPIO port $gpioIndex")
                    reported.retainAll(faults)
                }
                Thread.sleep(POLL_INTERVAL)
            } catch (ignored: InterruptedException) {
            } catch (ex: Throwable) {
                AtolaLogger.WriteError(ex)
            }
        }
    }

    companion object {
        private const val POLL_INTERVAL = 200L
    }
}
