/*
 * Lists network types UNKNOWN, IWLAN and TWO_G through FOUR_G in declaration order.
 */
package sdk.core.network

enum class NetworkType { UNKNOWN, IWLAN, TWO_G, THREE_G, THREE_POINT5_G, FOUR_G }
