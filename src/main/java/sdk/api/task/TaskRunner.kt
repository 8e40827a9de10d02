package sdk.api.task

import java.util.concurrent.Executor

/** Runs SDK tasks: an immediate one at once on the caller's thread, the others on [executor]. */
class TaskRunner(private val executor: Executor) {

    fun submit(task: Task, immediate: Boolean) {
        // An immediate task's exception reaches the caller; other tasks fail on the executor.
        if (immediate) task.run() else executor.execute { task.run() }
    }
}
