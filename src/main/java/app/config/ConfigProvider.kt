/*
 * Reads the app configuration from a JSON string kept in shared preferences, through one
 * process-wide instance and its manager.
 */
package app.config

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.Application
import org.json.JSONObject

/** The app's configuration: the last downloaded config JSON, kept in the "oscontribution" preferences. */
class ConfigProvider private constructor() {

    val manager = ConfigManager()

    class ConfigManager {
        // Builds a new Config on every read, so a fresh download shows at once; a missing entry
        // gives an empty object, whose lookups return their defaults.
        val config: Config
            get() = Config(
                JSONObject(
                    Application.getContext().getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                        .getString("config_json", null) ?: "{}"
                )
            )
    }

    class Config(val json: JSONObject) {
        fun getString(key: String, default: String): String = json.optString(key, default)
    }

    companion object {
        private val instance = ConfigProvider()

        @JvmStatic
        fun getInstance(): ConfigProvider = instance
    }
}
