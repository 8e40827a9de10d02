/*
 * Names the events a routine action can carry in its event field.
 */
package app.event

object RoutineEvents {
    enum class Event {
        REFRESH_BASE_ROUTINES,
        DEVICE_BOOT
    }
}
