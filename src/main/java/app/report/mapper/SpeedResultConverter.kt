/*
 * Converts between SpeedTestUtils.SpeedResultInput, the raw samples for one endpoint, and a
 * SpeedResult summary. convert derives the mean, median, min, max, count, formatted list, success
 * ratio and a JSON array from the samples. convertBack keeps only name, url, host, ip and the
 * samples.
 */
package app.report.mapper

import java.util.Collections

import sdk.core.measurement.network.test.speed.SpeedTestUtils
import sdk.core.measurement.network.stats.Statistics
import sdk.core.measurement.data.job.result.SpeedResult
import sdk.core.measurement.base.mapper.ReversibleConverter

import org.json.JSONArray

class SpeedResultConverter : ReversibleConverter {
    override fun convert(input: Any?): Any {
        val res = input as SpeedTestUtils.SpeedResultInput
        // Empty or null samples give -1 for median, min, max and success ratio. The success ratio
        // is the share of values above 0, so [10, 0, -1, 20] gives 2 / 4 = 0.5.
        return SpeedResult(
            res.endpoint.name,
            res.endpoint.url,
            res.ip,
            res.averageSpeed(),
            Statistics.boxFloat(
                if (res.results?.isNotEmpty() == true)
                    SpeedTestUtils.percentile(res.results, 50)
                else
                    -1f
            ),
            Math.round(
                if (res.results?.isNotEmpty() == true) {
                    // smallest non-negative result
                    var min = Float.MAX_VALUE
                    // Negative values are skipped; if all are negative, min is -1.
                    for (value in res.results) {
                        // For [5, -1, 3] the -1 is skipped and min ends as 3, which is then
                        // rounded to an Int.
                        if (value >= 0f && value < min) {
                            min = value
                        }
                    }
                    if (min == Float.MAX_VALUE) -1f else min
                } else {
                    -1f
                }
            ),
            Math.round(
                if (res.results?.isNotEmpty() == true)
                    Collections.max(res.results)
                else
                    -1f
            ),
            res.results.size,
            "[" + Statistics.formatList(res.results, Statistics.ListFormatter())
                .replace(" ", "") + "]",
            res.host,
            res.results?.takeIf { it.isNotEmpty() }?.let { l ->
                l.filter { it > 0 }.size.toFloat().div(l.size.toFloat())
            } ?: -1f,
            JSONArray().apply {
                // Each sample is added to the array as a Float, giving a JSON string of all
                // samples in order.
                res.results.forEach { put(it.toFloat()) }
            }.toString(),
        )
    }

    /**
     * The cast rejects anything but a SpeedResult; derived statistics such as mean and median are
     * not carried back.
     */
    override fun convertBack(input: Any?): Any {
        val res = input as SpeedResult
        return SpeedTestUtils.SpeedResultInput(
            res.name,
            res.url,
            res.host,
            res.ip,
            res.results
        )
    }
}
