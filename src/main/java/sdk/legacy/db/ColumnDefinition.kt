package sdk.legacy.db

/** A database column: its SQL name, its value type and the schema version that added it. */
interface ColumnDefinition {
    fun getName(): String
    /**
     * A JVM Class, separate from the SQL ColumnType constants.
     */
    fun getType(): Class<*>
    fun getVersionAdded(): Int
}
