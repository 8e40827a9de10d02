/*
 * Copies every row of a query on the helper's database into a column-name-to-value map before use
 * closes the cursor. An empty selection list passes null, meaning no WHERE clause. Integers come
 * back as Long, floats as Double and other non-null types through getString.
 */
package sdk.api.data

import app.data.DatabaseHelper
import sdk.api.data.table.Table

/** Reads rows of the app's database, each as a column-to-value map. */
class Repository(private val helper: DatabaseHelper) {

    /** [selection] holds conditions joined with "and", their "?" filled from [selectionArgs]. */
    fun query(table: Table, selection: List<String>, selectionArgs: List<String>): List<Map<String, Any?>> =
        helper.database().query(
            table.name, null, selection.joinToString(" and ").ifEmpty { null },
            selectionArgs.toTypedArray(), null, null, null
        ).use { cursor ->
            val rows = ArrayList<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                rows.add(cursor.columnNames.indices.associate { i ->
                    cursor.getColumnName(i) to when (cursor.getType(i)) {
                        android.database.Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                        android.database.Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
                        // SQL NULL gives a null value, but the column key is still present.
                        android.database.Cursor.FIELD_TYPE_NULL -> null
                        else -> cursor.getString(i)
                    }
                })
            }
            rows
        }
}
