package app.report.mapper

import sdk.core.measurement.data.job.result.SpeedRecord
import sdk.core.measurement.base.mapper.Converter

/**
 * Converts SpeedRecord into a map of params
 */
class SpeedMapper : Converter {

    /**
     * Reports the record's speed as SPEED; the cast rejects non-SpeedRecord input.
     */
    override fun convert(input: Any?): Any {
        val speedRecord: SpeedRecord = input as SpeedRecord
        val params: MutableMap<String, Any?> =
            java.util.HashMap()
        params["SPEED"] = speedRecord.speed
        return params
    }
}
