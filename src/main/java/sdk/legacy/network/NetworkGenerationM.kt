/*
 * Has the same six constants as sdk.core.network.NetworkType, as a separate type.
 */
package sdk.legacy.network

enum class NetworkGenerationM { UNKNOWN, IWLAN, TWO_G, THREE_G, THREE_POINT5_G, FOUR_G }
