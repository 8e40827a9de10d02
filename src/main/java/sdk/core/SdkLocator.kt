package sdk.core

import android.app.Application
import android.content.Context

/** Locates the SDK's state; [init] must run before [sdkState]. */
class SdkLocator private constructor() {

    /**
     * Calling sdkState before init throws, because application is lateinit.
     */
    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    /** The SDK runs while the user has data collection enabled. */
    fun sdkState() = SdkState(
        application.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
            .getBoolean("pref_data_collection_enabled", false)
    )

    /**
     * This is a snapshot: a later preference change needs a new sdkState call.
     */
    class SdkState(private val enabled: Boolean) {
        fun isEnabled() = enabled
    }

    companion object {
        @JvmStatic
        val instance = SdkLocator()
    }
}
