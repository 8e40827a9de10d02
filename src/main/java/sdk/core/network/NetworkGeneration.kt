/*
 * Lists network generations from UNKNOWN to FOUR_G in declaration order.
 */
package sdk.core.network

enum class NetworkGeneration { UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G }
