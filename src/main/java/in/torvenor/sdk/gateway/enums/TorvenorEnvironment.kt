/*
 * Selects the deployment that a journey's TorvenorConfig runs against.
 */
package `in`.torvenor.sdk.gateway.enums

enum class TorvenorEnvironment { SANDBOX, PRODUCTION, DEVELOPMENT }
