package `in`.torvenor.sdk.gateway.interfaces

import android.webkit.JavascriptInterface

/** The page's androidGatewayEventListener: each gateway event goes to the listener. */
class GatewayEventListener(private val listener: EventListener) {

    interface EventListener {
        /**
         * Receives the page's raw event string; any parsing is left to the listener.
         */
        fun onEvent(gatewayEvent: String)
    }

    @JavascriptInterface
    fun onEvent(gatewayEvent: String) {
        listener.onEvent(gatewayEvent)
    }
}
