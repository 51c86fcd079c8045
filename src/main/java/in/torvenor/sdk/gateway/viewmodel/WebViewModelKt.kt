@file:JvmName("WebViewModelKt")

package `in`.torvenor.sdk.gateway.viewmodel

/**
 * Base URLs for the dev, ext and app environments.
 */
val DEV_TORVENOR_IN = "https://dev-app.esign-gateway.example"
val EXT_TORVENOR_IN = "https://ext.esign-gateway.example"
val APP_TORVENOR_IN = "https://app.esign-gateway.example"
