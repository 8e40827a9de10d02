/*
 * Runs background work on one shared cached pool; its daemon threads, named app-background, never
 * keep the JVM alive.
 */
package app.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's shared background executor. */
object ExecutorProvider {
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "app-background").apply { isDaemon = true }
    }

    @JvmStatic
    fun get(): Executor = executor
}
