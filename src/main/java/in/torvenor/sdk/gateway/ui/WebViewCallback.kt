/*
 * Declares the callbacks through which WebView client events reach the fragment that shows the
 * page. The implementer receives these calls instead of subclassing the clients itself.
 */
package `in`.torvenor.sdk.gateway.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.File

/**
 * The WebView events that WebViewModel's clients hand on to the fragment that shows the page.
 */
interface WebViewCallback {
    fun shouldInterceptRequest(request: WebResourceRequest?, response: WebResourceResponse?)
    fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?)
    fun onCloseWindow()
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onJsAlert()
    /**
     * Receives the new window's URL together with the Message that must be sent once a WebView is
     * ready for that window.
     */
    fun onCreateWindow(url: Uri?, resultMsg: Message?)
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(url: String?)
    fun onReceivedError(errorCode: Int, failingLink: String?, failingUrl: String?)
    fun onSafeBrowsingHit(request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?)
    /**
     * This is the only member that returns a value; its Boolean tells the WebView whether the
     * confirm dialog is being handled.
     */
    fun onJsConfirm(view: WebView?, url: String?, message: String?, callback: JsResult?): Boolean
    fun onJsPrompt()
    /**
     * The implementer must call filePathCallback, with null on cancel, or the WebView does not
     * offer a file chooser again.
     */
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?)
    fun onFileDownload(file: File, mimetype: String?)
    fun onRequestFocus(view: WebView?)
}
