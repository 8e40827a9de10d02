/*
 * Holds one measured speed as a non-null Long.
 */
package sdk.core.measurement.data.job.result

data class SpeedRecord(val speed: Long)
