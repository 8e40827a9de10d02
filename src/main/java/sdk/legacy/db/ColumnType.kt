/*
 * Lists the SQLite column affinities TEXT, INTEGER, REAL and NUMERIC.
 */
package sdk.legacy.db

enum class ColumnType { TEXT, INTEGER, REAL, NUMERIC }
