package sdk.api

/** The measurement SDK's entry point for the app. */
object SdkClient
