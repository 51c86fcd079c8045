/*
 * Holds the state and the WebView clients for a screen that runs a gateway session inside a
 * WebView, and builds the URL that the screen loads. The init block fills the error heading and
 * icon maps, then stores one WebViewClient and one WebChromeClient in observable fields. Most
 * client callbacks update bound fields such as loading or progress and then forward to the
 * optional webViewCallback; while that is null, the forwarded events are dropped and the WebView
 * defaults apply. getUrl reads a TorvenorViewModel's config to pick one of the three base
 * constants and adds the path and query. Web permission requests are granted only for origins that
 * match one of those same bases.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewClient.ERROR_AUTHENTICATION
import android.webkit.WebViewClient.ERROR_BAD_URL
import android.webkit.WebViewClient.ERROR_CONNECT
import android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
import android.webkit.WebViewClient.ERROR_FILE
import android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebViewClient.ERROR_IO
import android.webkit.WebViewClient.ERROR_PROXY_AUTHENTICATION
import android.webkit.WebViewClient.ERROR_REDIRECT_LOOP
import android.webkit.WebViewClient.ERROR_TIMEOUT
import android.webkit.WebViewClient.ERROR_TOO_MANY_REQUESTS
import android.webkit.WebViewClient.ERROR_UNKNOWN
import android.webkit.WebViewClient.ERROR_UNSAFE_RESOURCE
import android.webkit.WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
import android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.ui.WebViewCallback

import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.json.JSONObject

/**
 * getUrl picks one of these three bases by environment, and isGatewayOrigin checks against all
 * three. Only their scheme, host and port take part in the origin comparison.
 */
val DEV_TORVENOR_IN = "https://dev-app.esign-gateway.example"
val EXT_TORVENOR_IN = "https://ext.esign-gateway.example"
val APP_TORVENOR_IN = "https://app.esign-gateway.example"

class WebViewModel : ViewModel() {
    companion object {
        /**
         * Ignores modelClass and extras and always builds a fresh WebViewModel, so asking this
         * factory for any other ViewModel class still yields a WebViewModel behind the unchecked
         * cast.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return WebViewModel() as T
            }
        }
    }

    val url = ObservableField<String>()
    val webViewClient = ObservableField<WebViewClient>()
    val webChromeClient = ObservableField<WebChromeClient>()
    /**
     * Starts true and is cleared only in onPageFinished; nothing in this class sets it back to
     * true.
     */
    val loading = ObservableBoolean(true)
    val loadingMessage = ObservableField("")
    val jsInterfaces = ObservableArrayList<JSInterface>()
    /**
     * When this is null, every event that is only forwarded is lost, and callbacks that return a
     * value fall back to the WebView's default handling.
     */
    var webViewCallback: WebViewCallback? = null
    /**
     * Nothing in this class assigns these two fields. The parameters of onShowFileChooser share
     * their names and shadow them, so they are passed straight to webViewCallback instead.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    @StringRes
    var cancelMessage: Int = R.string.cancel_message

    var timedOut = false
    var internet: ObservableBoolean = ObservableBoolean(true)
    var retry: Int = 1
    /**
     * Written by onProgressChanged with the WebView's load progress, in the range 0 to 100.
     */
    var progress: ObservableInt = ObservableInt(0)

    /**
     * Keyed by WebViewClient ERROR_* codes and filled once by createErrorMap. A lookup for a code
     * that has no entry returns null.
     */
    val errorHeadingTextMap: HashMap<Int, String> = HashMap()
    val errorIconMap: HashMap<Int, Int> = HashMap()

    /**
     * Saved by onGeolocationPermissionsShowPrompt so the answer can be given later through the
     * callback for the same origin.
     */
    var geoLocationPermissionCallback: GeolocationPermissions.Callback? = null
    var geoLocationOrigin: String? = null
    var downloadedFile: File? = null

    /**
     * createErrorMap runs before the clients are created, so both maps are full before any error
     * can be reported. Each client is created once per ViewModel and refers to this ViewModel's
     * fields.
     */
    init {
        createErrorMap();
        webViewClient.set(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Loading is cleared before the callback hears of the finished page, so a callback
                // that reads loading sees false.
                loading.set(false)
                webViewCallback?.onPageFinished(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewCallback?.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // If request is null, request?.url.toString() gives the string "null" rather than
                // throwing.
                webViewCallback?.onReceivedError(
                    error.errorCode,
                    error.description.toString(),
                    request?.url.toString()
                );
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                // Returning true tells the WebView that the app has handled the lost renderer, so
                // the app process is not ended. The WebView that lost its renderer cannot be used
                // again.
                webViewCallback?.onRenderProcessGone(view, detail)
                return true
            }


            override fun onSafeBrowsingHit(
                view: WebView?,
                request: WebResourceRequest?,
                threatType: Int,
                callback: SafeBrowsingResponse?
            ) {
                // The default response is applied first, and the callback is then told of the
                // request and its threat type.
                super.onSafeBrowsingHit(view, request, threatType, callback)
                webViewCallback?.onSafeBrowsingHit(request, threatType, callback)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // The default implementation returns null, which lets the WebView load the request
                // normally. This runs off the UI thread, so the forwarded callback is called there
                // too.
                val response = super.shouldInterceptRequest(view, request)
                webViewCallback?.shouldInterceptRequest(request, response)
                return response
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Only the default handling applies here; errors are reported to the callback by
                // the newer overload.
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

        })
        webChromeClient.set(object : WebChromeClient() {

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                webViewCallback?.onCloseWindow()
                // The closed window is destroyed after the callback has been told, so the callback
                // must not keep using it.
                window?.destroy()
            }

            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                return try {
                    // hitTestResult.extra holds the link under the user's touch. An empty or null
                    // extra is passed on as a null Uri.
                    val result = view.hitTestResult
                    webViewCallback?.onCreateWindow(if (TextUtils.isEmpty(result.extra)) null else result.extra?.toUri(),resultMsg)
                    // Any non-null resultMsg makes this return true, which claims the new window;
                    // with a null resultMsg the default, false, means no window is created. If the
                    // hit test or the callback throws, the same result is returned without
                    // notifying the callback.
                    resultMsg != null || super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                } catch (e: Exception) {
                    resultMsg != null || super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                geoLocationOrigin = origin
                geoLocationPermissionCallback = callback
                webViewCallback?.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The callback is only told that an alert happened; the default handling's result
                // decides the return value.
                val alert = super.onJsAlert(view, url, message, result)
                webViewCallback?.onJsAlert()
                return alert
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // With no webViewCallback attached, the WebView's default handling decides.
                return webViewCallback?.onJsConfirm(view, url, message, result)
                    ?: super.onJsConfirm(view, url, message, result)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                // The callback is only told that a prompt happened; the default handling's result
                // decides the return value.
                val prompt = super.onJsPrompt(view, url, message, defaultValue, result)
                webViewCallback?.onJsPrompt()
                return prompt
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // Every requested resource is granted to a matching origin. Any other origin is
                // denied, including one whose port is written out explicitly while the matching
                // base leaves the port implicit.
                if (request == null) return
                if (isGatewayOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }


            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Log.d("TAG", "onProgressChanged: 256 " + newProgress)
                progress.set(newProgress)
            }

            override fun onRequestFocus(view: WebView?) {
                super.onRequestFocus(view)
                webViewCallback?.onRequestFocus(view)
            }

            // Inside this method, filePathCallback and fileChooserParams are the parameters, not
            // the ViewModel's fields.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                webViewCallback?.onShowFileChooser(filePathCallback, fileChooserParams) ?: return false
                // Returning true means the chooser is handled; the callback must eventually call
                // filePathCallback (null to cancel), or WebView will not open another chooser. With
                // no callback attached, false lets the WebView cancel the chooser itself.
                return true
            }
        })
    }


    /**
     * The ERROR_UNSAFE_RESOURCE entries are added only on API 26 and later, so on older devices
     * that code has neither a heading nor an icon.
     */
    private fun createErrorMap() {
        errorHeadingTextMap[ERROR_UNKNOWN] = "Generic error"
        errorHeadingTextMap[ERROR_HOST_LOOKUP] = "Server or proxy hostname lookup failed"
        errorHeadingTextMap[ERROR_UNSUPPORTED_AUTH_SCHEME] = "Unsupported authentication scheme (not basic or digest)"
        errorHeadingTextMap[ERROR_AUTHENTICATION] = "User authentication failed on server"
        errorHeadingTextMap[ERROR_PROXY_AUTHENTICATION] = "User authentication failed on proxy"
        errorHeadingTextMap[ERROR_CONNECT] = "Failed to connect to the server"
        errorHeadingTextMap[ERROR_IO] = "Failed to read or write to the server"
        errorHeadingTextMap[ERROR_TIMEOUT] = "Connection timed out"
        errorHeadingTextMap[ERROR_REDIRECT_LOOP] = "Too many redirects"
        errorHeadingTextMap[ERROR_UNSUPPORTED_SCHEME] = "Unsupported URI scheme"
        errorHeadingTextMap[ERROR_FAILED_SSL_HANDSHAKE] = "Failed to perform SSL handshake"
        errorHeadingTextMap[ERROR_BAD_URL] = "Malformed URL"
        errorHeadingTextMap[ERROR_FILE] = "Generic file error"
        errorHeadingTextMap[ERROR_FILE_NOT_FOUND] = "File not found"
        errorHeadingTextMap[ERROR_TOO_MANY_REQUESTS] = "Too many requests during this load"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            errorHeadingTextMap[ERROR_UNSAFE_RESOURCE] = "Resource load was canceled by Safe Browsing"

        errorIconMap[ERROR_UNKNOWN] = R.drawable.ic_page_load_error
        errorIconMap[ERROR_HOST_LOOKUP] = R.drawable.ic_no_wifi
        errorIconMap[ERROR_UNSUPPORTED_AUTH_SCHEME] = R.drawable.ic_auth_error
        errorIconMap[ERROR_AUTHENTICATION] = R.drawable.ic_auth_error
        errorIconMap[ERROR_PROXY_AUTHENTICATION] = R.drawable.ic_auth_error
        errorIconMap[ERROR_CONNECT] = R.drawable.ic_no_wifi
        errorIconMap[ERROR_IO] = R.drawable.ic_server_error
        errorIconMap[ERROR_TIMEOUT] = R.drawable.time_out_icon
        errorIconMap[ERROR_REDIRECT_LOOP] = R.drawable.ic_server_error
        errorIconMap[ERROR_UNSUPPORTED_SCHEME] = R.drawable.ic_no_wifi
        errorIconMap[ERROR_FAILED_SSL_HANDSHAKE] = R.drawable.ic_link_error
        errorIconMap[ERROR_BAD_URL] = R.drawable.ic_link_error
        errorIconMap[ERROR_FILE] = R.drawable.ic_page_load_error
        errorIconMap[ERROR_FILE_NOT_FOUND] = R.drawable.ic_page_load_error
        errorIconMap[ERROR_TOO_MANY_REQUESTS] = R.drawable.ic_server_error
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            errorIconMap[ERROR_UNSAFE_RESOURCE] = R.drawable.ic_warning
    }


    /**
     * Each base constant is parsed, and a match needs the same scheme and host, ignoring case, and
     * an identical port value. A URI with no explicit port reports -1, so the comparison is of
     * ports exactly as they are written. A null origin never matches.
     */
    private fun isGatewayOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        return listOf(EXT_TORVENOR_IN, APP_TORVENOR_IN, DEV_TORVENOR_IN).any {
            val base = it.toUri()
            base.scheme.equals(origin.scheme, ignoreCase = true) &&
                base.host.equals(origin.host, ignoreCase = true) &&
                base.port == origin.port
        }
    }


    /**
     * Resolves the colour resource, masks off the alpha byte and prints six lowercase hex digits.
     * For example, 0xFF3F51B5 becomes "#3f51b5". If the lookup throws, the fixed fallback string
     * is returned.
     */
    private fun getHexFromColor(context: Context, intColor: Int): Any {
        return try {
            String.format("#%06x", ContextCompat.getColor(context, intColor) and 0xFFFFFF)
        } catch (e: Exception) {
            "#3F51B5"
        };
    }


    /**
     * Builds "<base>/#/gateway/login/<documentId>/<txnId>/<identifier>" followed by query
     * parameters. It also replaces torvenorViewModel.txnId as a side effect.
     */
    internal fun getUrl(torvenorViewModel: TorvenorViewModel, context: Context): String {

        val config = torvenorViewModel.config
        // Any value other than the three listed environments falls back to the production base.
        val baseURL: String = when (config.environment) {
            TorvenorEnvironment.SANDBOX -> EXT_TORVENOR_IN
            TorvenorEnvironment.PRODUCTION -> APP_TORVENOR_IN
            TorvenorEnvironment.DEVELOPMENT -> DEV_TORVENOR_IN
            else -> APP_TORVENOR_IN
        }
        val txnId = Math.random().toString()
        // Math.random() yields a double such as "0.7302…"; the same value is stored on the
        // TorvenorViewModel and put into the path, so each call to getUrl issues a new transaction
        // id.
        torvenorViewModel.txnId = txnId
        val uriBuilder = StringBuilder(baseURL)
        uriBuilder.append("/#/gateway/login/")
        uriBuilder.append(torvenorViewModel.documentId)
        uriBuilder.append("/")
        uriBuilder.append(txnId)
        uriBuilder.append("/")
        uriBuilder.append(torvenorViewModel.identifier)

        // Because this is a HashMap, the order of parameters in the URL follows hash order rather
        // than insertion order. A later put with the same key replaces an earlier one, so entries
        // from additionalData can override logo, method or theme.
        val queryParamMap: MutableMap<String, String> =
            HashMap()

        if (!TextUtils.isEmpty(config.logo)) queryParamMap["logo"] = encode(config.logo!!)

        if (!TextUtils.isEmpty(torvenorViewModel.tokenId)) queryParamMap["token_id"] =
            encode(torvenorViewModel.tokenId!!)

        // Both FP and IRIS send method=biometric, and IRIS adds bioMode=iris; FACE sends
        // method=face. Other modes send no method parameter.
        if (config.serviceMode == TorvenorServiceMode.FP) queryParamMap["method"] = "biometric"

        if (config.serviceMode == TorvenorServiceMode.FACE) queryParamMap["method"] = "face"

        if (config.serviceMode == TorvenorServiceMode.IRIS) {
            queryParamMap["method"] = "biometric"
            queryParamMap["bioMode"] = "iris"
        }
        // Unlike the other config values, aarVersion is put into the query without being
        // URL-encoded.
        queryParamMap["android_sdk_version"] = torvenorViewModel.aarVersion
        if (config.otherParams?.whitelabelType != null)
            queryParamMap["whitelabel_type"] = encode(config.otherParams?.whitelabelType!!)

        //Theme
        if (config.theme != null) {
            // A colour resource id greater than zero takes precedence over the hex string, and a
            // hex string is copied as given. For example, primaryColor 0 with primaryColorHex
            // "#112233" yields PRIMARY_COLOR "#112233".
            val themeJson = JSONObject()
            if (config.theme?.primaryColor!! > 0)
                themeJson.put(
                    "PRIMARY_COLOR",
                    getHexFromColor(context, config.theme!!.primaryColor)
                )
            else if (!TextUtils.isEmpty(config.theme?.primaryColorHex))
                themeJson.put("PRIMARY_COLOR", config.theme?.primaryColorHex)
            if (config.theme?.secondaryColor!! > 0)
                themeJson.put(
                    "SECONDARY_COLOR", getHexFromColor(
                        context,
                        config.theme?.secondaryColor!!
                    )
                )
            else if (!TextUtils.isEmpty(config.theme?.secondaryColorHex))
                themeJson.put("SECONDARY_COLOR", config.theme?.secondaryColorHex)
            if (!TextUtils.isEmpty(config.theme?.fontFamily))
                themeJson.put("FONT_FAMILY", config.theme?.fontFamily)
            if (!TextUtils.isEmpty(config.theme?.fontUrl))
                themeJson.put("FONT_URL", config.theme?.fontUrl)
            if (!TextUtils.isEmpty(config.theme?.fontFormat))
                themeJson.put("FONT_FORMAT", config.theme?.fontFormat)
            // The whole JSON object is encoded into a single "theme" value. If encoding throws,
            // the theme parameter is left out and the rest of the URL is still built.
            try {
                val theme = encode(themeJson.toString())
                queryParamMap["theme"] = theme
            } catch (e: Exception) {
            }
        }
        // For example, "dg_lang" becomes "lang". If both "dg_lang" and "lang" are present, they
        // map to the same key, and the entry iterated last wins.
        if (torvenorViewModel.additionalData != null && torvenorViewModel.additionalData?.size!! > 0) {
            for ((key, value) in torvenorViewModel.additionalData!!) {
                // Keys prefixed with "dg_" are passed on without the prefix
                if (key.startsWith("dg_")) {
                    queryParamMap[encode(key.substring(3))] = encode(value)
                } else {
                    queryParamMap[encode(key)] = encode(value)
                }
            }
        }
        // The first parameter is preceded by "?" and every later one by "&". Keys and values were
        // URL-encoded as they went into the map.
        var query = false
        // If the map is empty, no "?" is added and the URL ends with the identifier segment.
        for ((key, value) in queryParamMap) {
            uriBuilder.append(if (query) "&" else "?")
            uriBuilder.append(key)
            uriBuilder.append("=")
            uriBuilder.append(value)
            query = true
        }
        return uriBuilder.toString()
    }

    /**
     * URLEncoder applies form encoding in UTF-8, so a space becomes "+" and reserved characters
     * such as "&" or "=" become percent escapes.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.toString())


}
