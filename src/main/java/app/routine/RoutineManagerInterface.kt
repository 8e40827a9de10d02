/*
 * Declares the eight operations that RoutineHandler forwards. The six that take a Context match
 * its nested tasks one to one; onEvent and initSdk take none and are called directly.
 */
package app.routine

import android.content.Context
import app.event.RoutineEvents

/** Carries out routine actions; handed in by whoever receives them. */
interface RoutineManagerInterface {
    fun deleteAll(context: Context)
    fun addRoutine(context: Context, routine: Routine?)
    fun deleteRoutines(context: Context, routineNames: List<String>?)
    fun removeRoutine(context: Context, routineName: String)
    fun cancelAlarms(context: Context)
    fun cancelJobs(context: Context)
    fun onEvent(event: RoutineEvents.Event, routineName: String?)
    fun initSdk(sdkMethod: Int)
}
