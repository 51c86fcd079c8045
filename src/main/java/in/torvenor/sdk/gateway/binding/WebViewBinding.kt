package `in`.torvenor.sdk.gateway.binding

import android.annotation.SuppressLint
import android.webkit.WebView
import `in`.torvenor.sdk.gateway.model.JSInterface

/**
 * Turns on what the gateway page needs, adds each bridge under its name and loads the URL.
 * Multiple windows are on so that window.open reaches onCreateWindow.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
fun loadUrl(webView: WebView, url: String?, jsInterfaces: List<JSInterface>) {
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.settings.setSupportMultipleWindows(true)
    // Bridges are added before loadUrl, because an interface added later only shows up after the
    // next page load.
    jsInterfaces.forEach { webView.addJavascriptInterface(it.`object`, it.name) }
    // A null url leaves the WebView unloaded.
    url?.let { webView.loadUrl(it) }
}
