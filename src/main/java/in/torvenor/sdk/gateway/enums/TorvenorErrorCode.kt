/*
 * Codes that a journey can close with, each paired with the message shown to the user.
 */
package `in`.torvenor.sdk.gateway.enums

enum class TorvenorErrorCode(val errorCode: Int, val message: String) {
    ESP_APP_NOT_INSTALLED(1002, "The eSign service provider's app is not installed")
}
