package app.routine

import app.event.RoutineEvents

/** A request to the routine handler; [sdkMethod] -10 means none. */
data class RoutineAction(
    val actionName: String,
    val routine: Routine? = null,
    val event: RoutineEvents.Event? = null,
    val routineNames: List<String>? = null,
    val sdkMethod: Int = -10
)
