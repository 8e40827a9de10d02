package sdk.api.data.table

/** A table of the app's database. */
class Table(val name: String)
