/*
 * Forwards routine actions to a RoutineManagerInterface. onEvent and initSdk call the manager at
 * once, on the caller's thread. Each nested Runnable holds a handler, a context and its arguments,
 * and makes its one manager call only when run, on whatever thread runs it, such as this handler's
 * executor.
 */
package app.routine

import android.content.Context
import app.event.RoutineEvents
import java.util.concurrent.Executor

/** Runs routine actions through the manager: the tasks on [executor], events and SDK start in place. */
class RoutineHandler(val executor: Executor, private val manager: RoutineManagerInterface) {

    /**
     * routineName may be null and reaches the manager unchanged.
     */
    fun onEvent(event: RoutineEvents.Event, routineName: String?) = manager.onEvent(event, routineName)

    fun initSdk(sdkMethod: Int) = manager.initSdk(sdkMethod)

    class DeleteAllTask(private val handler: RoutineHandler, private val context: Context) : Runnable {
        // The nested task reaches the handler's private manager, and it holds the context until
        // run.
        override fun run() = handler.manager.deleteAll(context)
    }

    class AddRoutineTask(private val handler: RoutineHandler, private val context: Context, private val routine: Routine?) : Runnable {
        override fun run() = handler.manager.addRoutine(context, routine)
    }

    class DeleteRoutinesTask(private val handler: RoutineHandler, private val context: Context, private val routineNames: List<String>?) : Runnable {
        override fun run() = handler.manager.deleteRoutines(context, routineNames)
    }

    class RemoveRoutineTask(private val handler: RoutineHandler, private val context: Context, private val routineName: String) : Runnable {
        override fun run() = handler.manager.removeRoutine(context, routineName)
    }

    class CancelAlarmsTask(private val handler: RoutineHandler, private val context: Context) : Runnable {
        override fun run() = handler.manager.cancelAlarms(context)
    }

    class CancelJobsTask(private val handler: RoutineHandler, private val context: Context) : Runnable {
        override fun run() = handler.manager.cancelJobs(context)
    }
}
