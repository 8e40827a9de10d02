package app.core

/** Flattens an [I] into its report form [O]. */
interface Converter<I, O> {
    /**
     * Each call flattens one input into its report form.
     */
    fun toMap(input: I): O
}
