/*
 * Copies a DownloadStats result into a HashMap under SP_DL_* keys plus SP_CDN; the cast makes
 * convert throw for any other input type.
 */
package app.report.mapper

import java.util.HashMap

import app.util.MapUtils.putIfNotNull as putValue
import sdk.core.measurement.data.job.result.DownloadStats
import sdk.core.measurement.base.mapper.Converter

class DownloadStatsMapper : Converter {
    override fun convert(input: Any?): Any {
        val ds = input as DownloadStats
        val map = HashMap<String, Any?>()
        map["SP_DL_TTS"] = ds.tts
        map["SP_DL_SPEED"] = ds.speed
        map["SP_DL_SPEED_TRIMMED"] = ds.speedTrimmed
        map["SP_DL_SIZE"] = ds.size
        // Time, per-file sizes, times and events go through the putIfNotNull helper, while the
        // other fields are assigned directly, nulls included.
        putValue(map, "SP_DL_TIME", ds.time)
        putValue(map, "SP_DL_FILESIZES", ds.fileSizes)
        putValue(map, "SP_DL_TIMES", ds.times)
        map["SP_CDN"] = ds.cdn
        map["SP_DL_IP"] = ds.ip
        map["SP_DL_HOST"] = ds.host
        map["SP_DL_THREADS"] = ds.threads
        map["SP_DL_UNRELIABLE"] = ds.unreliable
        putValue(map, "SP_DL_EVENTS", ds.events)
        return map
    }
}
