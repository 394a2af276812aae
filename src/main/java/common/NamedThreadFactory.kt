/*
 * Wraps another thread factory and names each thread it creates after Name plus a count from 1,
 * such as "Pool - 1".
 */
package common

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(val Name:String, private val __Factory: ThreadFactory) : ThreadFactory {
    private val __ThreadNumber = AtomicInteger(1)

    override fun newThread(r: Runnable): Thread? {
        return __Factory.newThread(r)?.apply { name = "$Name - ${__ThreadNumber.getAndIncrement()}" }
    }
}
