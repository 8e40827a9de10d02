package sdk.core.measurement.base.mapper

/** Turns a measurement record into its report form. */
interface Converter {
    /**
     * Takes any input, null included, and must return a non-null result.
     */
    fun convert(input: Any?): Any
}
