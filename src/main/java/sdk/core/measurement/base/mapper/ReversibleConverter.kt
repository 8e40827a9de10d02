package sdk.core.measurement.base.mapper

/** A converter whose report form can be turned back into its input. */
interface ReversibleConverter : Converter {
    /**
     * May receive null and must still return a non-null value.
     */
    fun convertBack(input: Any?): Any
}
