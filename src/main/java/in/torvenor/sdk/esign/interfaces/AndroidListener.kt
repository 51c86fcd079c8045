package `in`.torvenor.sdk.esign.interfaces

import android.webkit.JavascriptInterface

/** The page's androidListener: UPI app lookup and launch, handed to the callback. */
class AndroidListener(private val callback: AndroidCallback) {

    /**
     * Each bridge method passes its arguments to this callback unchanged.
     */
    interface AndroidCallback {
        fun resolveUpiApps(url: String): String?
        fun launchUpiIntent(packageName: String, url: String)
    }

    @JavascriptInterface
    fun resolveUpiApps(url: String): String? = callback.resolveUpiApps(url)

    @JavascriptInterface
    fun launchUpiIntent(packageName: String, url: String) {
        callback.launchUpiIntent(packageName, url)
    }
}
