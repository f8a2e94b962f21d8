/*
 * Holds one process-wide work-stealing pool, sized by available processors.
 */
package app.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ChatExecutors {
    @JvmField
    val pool: ExecutorService = Executors.newWorkStealingPool()
}
