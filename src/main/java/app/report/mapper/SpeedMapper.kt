package app.report.mapper

import sdk.core.measurement.data.job.result.SpeedRecord
import sdk.core.measurement.base.mapper.Converter

/**
 * Converts SpeedRecord into a map of params
 */
class SpeedMapper : Converter {

    /**
     * Always reports SPEED as 0 whatever the record holds; the cast still rejects non-SpeedRecord
     * input.
     */
    override fun convert(input: Any?): Any {
        val speedRecord: SpeedRecord = input as SpeedRecord
        val params: MutableMap<String, Any?> =
            java.util.HashMap()
        params["SPEED"] = 0L
        return params
    }
}
