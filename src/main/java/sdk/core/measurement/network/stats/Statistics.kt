package sdk.core.measurement.network.stats

object Statistics {

    /** Formats one value of a list. */
    class ListFormatter {
        /**
         * A null value formats as "null", because toString is called on Any?.
         */
        fun format(value: Any?): String = value.toString()
    }

    @JvmStatic
    fun boxFloat(value: Float): Float? = value

    /** The values, each formatted, separated by ", ". */
    @JvmStatic
    fun formatList(values: List<*>, formatter: ListFormatter): String = values.joinToString(", ") { formatter.format(it) }
}
