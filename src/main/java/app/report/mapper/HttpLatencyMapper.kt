/*
 * Flattens HttpLatencyStats into a HashMap: two summary entries for reliability and events, then
 * one block of keys for each SpeedResult in statistics. Each block uses latencyKey to tag a field
 * suffix with the entry's position, so several endpoints fit in one flat map. Every value goes
 * through the putIfNotNull helper.
 */
package app.report.mapper

import java.util.HashMap

import app.util.MapUtils.putIfNotNull as putValue
import sdk.core.measurement.data.job.result.HttpLatencyStats
import sdk.core.measurement.data.job.result.SpeedResult
import sdk.core.measurement.base.mapper.Converter

class HttpLatencyMapper : Converter {
    override fun convert(input: Any?): Any {
        val stats = input as HttpLatencyStats
        val map = HashMap<String, Any?>()
        putValue(map, "SP_LAT_UNRELIABLE", stats.unreliable)
        putValue(map, "SP_LAT_EVENTS", stats.events)
        // Indices start at 0, so the second result writes keys like SP_HTTP_LAT_1_MEAN; an empty
        // statistics list adds no per-entry keys.
        for ((i, stat: SpeedResult) in stats.statistics.withIndex()) {
            putValue(
                map, latencyKey(i, "_NAME"), stat.name
            )
            putValue(
                map,
                latencyKey(i, "_URL"), stat.url
            )
            putValue(
                map,
                latencyKey(i, "_MEAN"), stat.mean
            )
            putValue(
                map,
                latencyKey(i, "_MEDIAN"), stat.median
            )
            putValue(
                map,
                latencyKey(i, "_SUCC"), stat.success
            )
            putValue(
                map,
                latencyKey(i, "_MAX"), stat.max
            )
            putValue(
                map,
                latencyKey(i, "_MIN"), stat.min
            )
            putValue(
                map,
                latencyKey(i, "_FULL"), stat.full
            )
            putValue(
                map,
                latencyKey(i, "_NR"), stat.nr
            )
            putValue(
                map,
                latencyKey(i, "_IP"), stat.ip
            )
            putValue(
                map,
                latencyKey(i, "_HOST"), stat.host
            )
        }
        return map
    }

    /**
     * Joins the fixed prefix, the index and the suffix, so (2, "_URL") gives SP_HTTP_LAT_2_URL.
     */
    fun latencyKey(index: Int, suffix: String): String {
        return "SP_HTTP_LAT_$index$suffix"
    }
}
