package sdk.core.measurement.network.test.speed

import org.json.JSONArray

object SpeedTestUtils {

    class Endpoint(val name: String, val url: String)

    /** The raw results of one endpoint's test. */
    class SpeedResultInput(val endpoint: Endpoint, val ip: String?, val host: String?, val results: List<Float>) {

        /** Rebuilds an input from its stored form, [results] being the JSON array of the values. */
        constructor(name: String, url: String, host: String?, ip: String?, results: String) : this(
            Endpoint(name, url), ip, host,
            JSONArray(results).let { array -> (0 until array.length()).map { array.getDouble(it).toFloat() } }
        )

        /** The mean of the results, -1 when there are none. */
        fun averageSpeed(): Float = if (results.isEmpty()) -1f else results.sum() / results.size
    }

    /** The [percent] percentile of [values], interpolated between the closest ranks. */
    @JvmStatic
    fun percentile(values: List<Float>, percent: Int): Float {
        val sorted = values.sorted()
        // For example, [10, 20, 30, 40] at 50 gives rank 1.5, halfway between 20 and 30, so 25.
        val rank = percent / 100.0 * (sorted.size - 1)
        // An empty list throws here. So does a percent above 100 whose rank runs past the last
        // index.
        val lower = sorted[rank.toInt()]
        // Clamped, so percent 100 returns the last value without reading past the end.
        val upper = sorted[minOf(rank.toInt() + 1, sorted.size - 1)]
        return (lower + (upper - lower) * (rank - rank.toInt())).toFloat()
    }
}
