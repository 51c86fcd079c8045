package `in`.torvenor.sdk.gateway.model

/** A JavaScript bridge: the object that the page sees under this name. */
data class JSInterface(val name: String, val `object`: Any)
