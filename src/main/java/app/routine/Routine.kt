package app.routine

import java.io.Serializable

/** A named background routine. */
data class Routine(val name: String) : Serializable
