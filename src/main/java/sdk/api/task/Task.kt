package sdk.api.task

/** A unit of SDK work. */
fun interface Task {
    /**
     * Runs on the submitter's thread or on TaskRunner's executor, depending on immediate.
     */
    fun run()
}
