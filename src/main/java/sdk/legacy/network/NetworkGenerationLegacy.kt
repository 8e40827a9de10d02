/*
 * Has the same six constants as sdk.core.network.NetworkGeneration, as a separate type.
 */
package sdk.legacy.network

enum class NetworkGenerationLegacy { UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G }
