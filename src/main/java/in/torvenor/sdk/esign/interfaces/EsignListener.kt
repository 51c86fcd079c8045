/*
 * Receives the page's eSign calls on the JavaScript bridge and passes each one, with its arguments
 * unchanged, to the EsignCallback given at construction. The listener keeps no state, and the
 * callback runs on whatever thread the WebView uses for the call.
 */
package `in`.torvenor.sdk.esign.interfaces

import android.webkit.JavascriptInterface

/** The page's androidEsignListener: hands each signing request and failure to the callback. */
class EsignListener(private val callback: EsignCallback) {

    interface EsignCallback {
        fun startEsign(
            esp_message: String?,
            documentId: String?,
            sdi: String?,
            uid: String?,
            idinfo: String?,
            id_ts: String?
        )

        fun onFailure(message: String?, idInfoSignature: String?)
    }

    @JavascriptInterface
    fun startEsign(
        esp_message: String?,
        documentId: String?,
        sdi: String?,
        uid: String?,
        idinfo: String?,
        id_ts: String?
    ) {
        callback.startEsign(esp_message, documentId, sdi, uid, idinfo, id_ts)
    }

    @JavascriptInterface
    fun onFailure(message: String?, idInfoSignature: String?) {
        callback.onFailure(message, idInfoSignature)
    }
}
