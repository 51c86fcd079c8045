package `in`.torvenor.sdk.esign.model

/** An installed UPI app as the page lists it. */
data class AppDetails(
    var packageName: String = "",
    var appName: String = "",
    var versionName: String = "",
    var versionCode: Long? = null
)
