/*
 * Drives the e-sign fragment's WebView through Robolectric by calling its WebViewClient,
 * WebChromeClient, download listener, JavaScript bridge and network callback directly, then checks
 * what the fragment shows or starts. Each test gets a fresh Journey in OTP mode, and advance()
 * moves the main looper's clock so the fragment's delayed error, reload and timeout tasks run.
 * Reloads go through about:blank, and a test must report that page as started before the next
 * gateway URL is loaded. Two helpers use reflection on library internals: the refresh listener
 * field and the WebView provider.
 */
package `in`.torvenor.sdk.gateway.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import `in`.torvenor.sdk.esign.ui.Journey
import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.interfaces.GatewayEventListener
import `in`.torvenor.sdk.gateway.viewmodel.EXT_TORVENOR_IN
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebviewFragmentTest {

    /**
     * JUnit builds a new instance per test, so each test starts its own activity with the first
     * gateway load already issued.
     */
    private val journey = Journey(Journey.config(TorvenorServiceMode.OTP))
    /**
     * Re-read on each use; the !! throws if the fragment's view has been torn down.
     */
    private val binding get() = journey.fragment.binding!!
    private val errorScreen get() = binding.errorScreen

    /**
     * idleFor moves the paused looper's clock forward and runs every task that falls due, unlike
     * Journey.idle, which runs only tasks due now.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * A main-frame GET with no headers, as a WebView would report for a page or resource load.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The error goes through the client the fragment installed, then posted work is drained; the
     * description carries a net:: prefix, which the error screen drops when it shows the code.
     */
    private fun receiveError(url: String, code: Int = WebViewClient.ERROR_HOST_LOOKUP) {
        journey.shadowWebView.webViewClient.onReceivedError(journey.webView, request(url), object : WebResourceError() {
            override fun getErrorCode() = code
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        journey.idle()
    }

    /** The page starts as a WebView would report it; the blank page swaps in the gateway URL. */
    private fun pageStarted(url: String) {
        // The shadow only records loadUrl calls and fires no client callbacks, so page starts are
        // reported by hand.
        journey.shadowWebView.webViewClient.onPageStarted(journey.webView, url, null)
        journey.idle()
    }

    @Test
    fun firstLoadOpensTheConfiguredUrlWithTheBridgesOn() {
        // DOC-1 comes from Journey's default extras; the rest of the path differs from load to
        // load, so only the prefix is checked.
        assertTrue(journey.shadowWebView.lastLoadedUrl.startsWith("$EXT_TORVENOR_IN/#/gateway/login/DOC-1/"))
        val settings = journey.webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.supportMultipleWindows())
        assertTrue(journey.shadowWebView.getJavascriptInterface("androidGatewayEventListener") is GatewayEventListener)
        // Before any progress is reported, the overlay is up with the opening message.
        assertEquals(View.VISIBLE, binding.progressBarLayout.visibility)
        assertEquals("Starting a secure session…", binding.loadingMsgTxtV.text.toString())
    }

    @Test
    fun progressAndLoadingMessageFollowThePage() {
        // The overlay text follows loadingMessage, and progress below 100 keeps the bar shown.
        journey.viewModel.loadingMessage.set("Fetching the document")
        journey.shadowWebView.webChromeClient.onProgressChanged(journey.webView, 40)
        journey.idle()
        assertEquals("Fetching the document", binding.loadingMsgTxtV.text.toString())
        assertEquals(40, binding.progressBar.progress)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)

        // At 100 the bar and the overlay hide and the message is cleared.
        journey.shadowWebView.webChromeClient.onProgressChanged(journey.webView, 100)
        journey.idle()
        assertEquals(View.GONE, binding.progressBar.visibility)
        assertEquals(View.GONE, binding.progressBarLayout.visibility)
        assertEquals("", binding.loadingMsgTxtV.text.toString())
    }

    @Test
    fun gatewayErrorsShowTheErrorScreenAfterTwoSecondsWhileOtherHostsAndFaviconsAreIgnored() {
        // A failure on another host and one on the gateway's favicon are both ignored; three
        // seconds is past the two-second delay, so this shows that neither scheduled anything.
        receiveError("https://fonts.example.org/font.woff")
        receiveError("$EXT_TORVENOR_IN/favicon.ico")
        advance(3)
        assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)

        // A failed gateway resource shows the error screen only once two seconds have passed, and
        // hides the WebView.
        receiveError("$EXT_TORVENOR_IN/api/document")
        advance(1)
        assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)
        advance(1)
        assertEquals(View.VISIBLE, errorScreen.errorScreenMain.visibility)
        assertEquals(View.GONE, journey.webView.visibility)
        // The heading and icon match a host lookup failure; the code text is the description
        // without net::.
        assertEquals("ERR_NAME_NOT_RESOLVED", errorScreen.errorCodeText.text.toString())
        assertEquals("Server or proxy hostname lookup failed", errorScreen.errorHeadingText.text.toString())
        assertTrue(errorScreen.errorDescriptionText.text.startsWith("Try"))
        assertEquals(R.drawable.ic_no_wifi, shadowOf(errorScreen.errorPageIcon.drawable).createdFromResId)
    }

    @Test
    fun aLoginPageErrorReloadsAtMostFourTimesBeforeTheErrorScreen() {
        // Each pass fails the current login URL. Two seconds later the fragment loads about:blank
        // instead of showing the error screen, and the start of that page brings a new login URL.
        repeat(4) {
            val loginUrl = journey.shadowWebView.lastLoadedUrl
            receiveError(loginUrl)
            advance(2)
            assertEquals("about:blank", journey.shadowWebView.lastLoadedUrl)
            assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)
            pageStarted("about:blank")
            assertNotEquals(loginUrl, journey.shadowWebView.lastLoadedUrl)
        }
        // After four retries, the next failure brings up the error screen.
        receiveError(journey.shadowWebView.lastLoadedUrl)
        advance(2)
        assertEquals(View.VISIBLE, errorScreen.errorScreenMain.visibility)
    }

    @Test
    fun aLoadThatDoesNotFinishInFortySecondsTimesOut() {
        // onPageFinished for the same page cancels its timeout, so no error shows 41 seconds
        // later.
        pageStarted("$EXT_TORVENOR_IN/#/gateway/consent")
        journey.shadowWebView.webViewClient.onPageFinished(journey.webView, "$EXT_TORVENOR_IN/#/gateway/consent")
        advance(41)
        assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)

        // A start with no finish raises the timeout error once more than 40 seconds have passed,
        // and leaves pull-to-refresh enabled.
        pageStarted("$EXT_TORVENOR_IN/#/gateway/sign")
        advance(41)
        assertEquals(View.VISIBLE, errorScreen.errorScreenMain.visibility)
        assertEquals("ERR_CONNECTION_TIMED_OUT", errorScreen.errorCodeText.text.toString())
        assertEquals("Connection timed out", errorScreen.errorHeadingText.text.toString())
        assertTrue(binding.swipeRefreshContainer.isEnabled)
    }

    @Test
    fun reloadAndPullToRefreshLoadTheGatewayAgain() {
        // The launch load is never reported as finished, so its timeout alone brings up the error
        // screen here.
        advance(41)
        assertEquals(View.VISIBLE, errorScreen.errorScreenMain.visibility)
        val first = journey.shadowWebView.lastLoadedUrl

        // The reload button also goes through about:blank, and the new login URL differs from the
        // first.
        errorScreen.reloadButton.performClick()
        journey.idle()
        assertEquals("about:blank", journey.shadowWebView.lastLoadedUrl)
        pageStarted("about:blank")
        val second = journey.shadowWebView.lastLoadedUrl
        assertTrue(second.startsWith("$EXT_TORVENOR_IN/#/gateway/login/DOC-1/"))
        assertNotEquals(first, second)
        assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)
        assertEquals(View.VISIBLE, journey.webView.visibility)

        // The listener is read by reflection from SwipeRefreshLayout's private mListener field, so
        // this line depends on that field name.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(binding.swipeRefreshContainer) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        journey.idle()
        assertEquals("about:blank", journey.shadowWebView.lastLoadedUrl)
        pageStarted("about:blank")
        assertNotEquals(second, journey.shadowWebView.lastLoadedUrl)
    }

    @Test
    fun losingTheNetworkShowsTheRedBannerAndItsReturnSaysBackOnline() {
        // single() requires the fragment to have registered exactly one network callback.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = shadowOf(cm).networkCallbacks.single()
        val network = cm.activeNetwork!!
        // Clearing the active network info before onLost makes any connectivity check see no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null)
        callback.onLost(network)
        // After two seconds the banner is red with the offline text, and the error screen carries
        // the disconnected code.
        advance(2)
        assertEquals(View.VISIBLE, binding.internetView.visibility)
        assertEquals("No internet connection", binding.internetText.text.toString())
        assertEquals(ContextCompat.getColor(journey.activity, R.color.red), (binding.internetView.background as ColorDrawable).color)
        assertEquals("ERR_INTERNET_DISCONNECTED", errorScreen.errorCodeText.text.toString())

        // When the network returns, the banner is green with the back-online text. Once posted
        // work drains, the banner is hidden, the error screen is cleared and the gateway reload
        // has started with about:blank.
        callback.onAvailable(network)
        journey.idle()
        assertEquals("Back online", binding.internetText.text.toString())
        assertEquals(ContextCompat.getColor(journey.activity, R.color.green), (binding.internetView.background as ColorDrawable).color)
        assertEquals(View.GONE, binding.internetView.visibility)
        assertEquals(View.GONE, errorScreen.errorScreenMain.visibility)
        assertEquals("about:blank", journey.shadowWebView.lastLoadedUrl)
    }

    private fun openPopup(): Pair<WebView.WebViewTransport, Boolean> {
        // The transport is sent as the message's obj, as a WebView does for window.open; a handled
        // popup puts its own WebView into it.
        val transport = journey.webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 1, transport)
        val handled = journey.shadowWebView.webChromeClient.onCreateWindow(journey.webView, false, true, message)
        journey.idle()
        return transport to handled
    }

    @Test
    fun popupWindowsOpenInTheLayoutOrInAnAppForALink() {
        // An unknown hit test means no link was tapped, so the popup opens as a WebView inside
        // webViewLayout.
        journey.shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null))
        val (transport, handled) = openPopup()
        assertTrue(handled)
        assertEquals(1, binding.webViewLayout.childCount)
        assertSame(binding.webViewLayout.getChildAt(0), transport.webView)
        assertEquals("Loading…", binding.loadingMsgTxtV.text.toString())

        journey.shadowWebView.webChromeClient.onCloseWindow(transport.webView)
        assertEquals(0, binding.webViewLayout.childCount)

        // An anchor hit with a URL sends that URL to another app through ACTION_VIEW and adds
        // nothing to the layout.
        journey.shadowWebView.setHitTestResult(
            ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://bank.example/terms")
        )
        openPopup()
        val external = shadowOf(journey.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("https://bank.example/terms", external.dataString)
        assertEquals(0, binding.webViewLayout.childCount)
    }

    @Test
    fun backClosesThePopupThenGoesBackOffGatewayPagesElseAsksToCancel() {
        journey.shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null))
        openPopup()
        // The first back press closes the open popup and sets progress to 100.
        journey.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, binding.webViewLayout.childCount)
        assertEquals(100, journey.viewModel.progress.get())

        // On the shadow, loadUrl only sets the URL the fragment sees; off the gateway and with
        // history, back calls goBack.
        journey.webView.loadUrl("https://bank.example/netbanking")
        journey.shadowWebView.setCanGoBack(true)
        journey.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, journey.shadowWebView.goBackInvocations)

        // On a gateway page, back does not go back but asks whether to cancel. The negative button
        // ends the activity with RESULT_OK, response code -1000 and the cancel message.
        journey.webView.loadUrl("$EXT_TORVENOR_IN/#/gateway/consent")
        journey.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, journey.shadowWebView.goBackInvocations)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        journey.idle()
        assertTrue(journey.activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(journey.activity).resultCode)
        val result = shadowOf(journey.activity).resultIntent.extras!!
        assertEquals(-1000, result.getInt("response_code"))
        assertEquals("Cancelled by the user", result.getString("message"))
    }

    @Test
    fun aBase64DownloadIsSavedInTheCacheAndCopiedToTheChosenDocument() {
        // The download arrives as a base64 data URL. It is decoded into a FILE_ file under
        // cache/torvenor, a toast is shown, and a create-document picker is started for its mime
        // type.
        val pdf = "%PDF-1.4 signed".toByteArray()
        journey.shadowWebView.downloadListener.onDownloadStart(
            "data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP), "", "", "application/pdf", 0
        )
        val saved = File(journey.activity.cacheDir, "torvenor").listFiles()!!.single()
        assertTrue(saved.name.startsWith("FILE_"))
        assertArrayEquals(pdf, saved.readBytes())
        assertEquals("Choose where to save the file", ShadowToast.getTextOfLatestToast())

        val create = shadowOf(journey.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        assertEquals("application/pdf", create.intent.type)
        val chosen = Uri.parse("content://documents/document/42")
        val copy = ByteArrayOutputStream()
        // The shadow resolver hands out this stream for the chosen URI, so a RESULT_OK result
        // copies the cached bytes into it.
        shadowOf(journey.activity.contentResolver).registerOutputStream(chosen, copy)
        shadowOf(journey.activity).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertArrayEquals(pdf, copy.toByteArray())

        // A second download of another type lands beside the first, so the check scans every
        // cached file.
        journey.shadowWebView.downloadListener.onDownloadStart(
            "data:text/plain;base64," + Base64.encodeToString("receipt".toByteArray(), Base64.NO_WRAP), "", "", "text/plain", 0
        )
        assertTrue(File(journey.activity.cacheDir, "torvenor").listFiles()!!.any { it.readText() == "receipt" })
    }

    /** The device's WebView provider, which parses the chooser's result; Robolectric has none. */
    private fun installWebViewProvider() {
        // Answers only parseFileChooserResult. It wraps the result intent's data in an array when
        // the result code is RESULT_OK and returns null otherwise; every other method returns
        // null.
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, method, args ->
            if (method.name != "parseFileChooserResult") null
            else (args[1] as Intent?)?.data?.takeIf { args[0] == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, method, _ ->
            if (method.name == "getStatics") statics else null
        }
        // FileChooserParams.parseResult reaches the provider through WebViewFactory, so setting
        // that private static field routes parseResult to this proxy.
        WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }.set(null, provider)
    }

    @Test
    fun theFileChooserHandsTheChosenFileOrNothingToThePage() {
        installWebViewProvider()
        val answers = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val chosen = Uri.parse("content://media/external/images/7")

        // Returning true claims the request; the fragment keeps the callback and starts the
        // params' intent for a result.
        assertTrue(journey.shadowWebView.webChromeClient.onShowFileChooser(journey.webView, callback, params))
        val pick = shadowOf(journey.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(journey.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(chosen))

        // A cancelled pick still answers the same callback, with an empty array rather than null.
        journey.shadowWebView.webChromeClient.onShowFileChooser(journey.webView, callback, params)
        val cancelled = shadowOf(journey.activity).nextStartedActivityForResult
        shadowOf(journey.activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)

        assertEquals(listOf(chosen), answers[0]!!.toList())
        assertEquals(0, answers[1]!!.size)
    }

    @Test
    fun gatewayEventsAreRebroadcastToThisApp() {
        // The bridge is the object registered on the WebView, so calling it here is what page
        // script would do.
        val listener = journey.shadowWebView.getJavascriptInterface("androidGatewayEventListener") as GatewayEventListener
        listener.onEvent("{\"event\":\"DOCUMENT_VIEWED\"}")
        // The JSON string is rebroadcast unchanged in the data extra, limited to this app's own
        // package.
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("in.torvenor.sdk.gateway.event", broadcast.action)
        assertEquals(journey.activity.packageName, broadcast.`package`)
        assertEquals("{\"event\":\"DOCUMENT_VIEWED\"}", broadcast.getStringExtra("data"))
    }

    @Test
    fun permissionsAreGrantedOnlyToGatewayOrigins() {
        // Returns null if the request is neither granted nor denied; a grant counts only when
        // exactly video capture is granted.
        fun ask(origin: String): Boolean? {
            var granted: Boolean? = null
            journey.shadowWebView.webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin(): Uri = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<out String>?) { granted = resources!!.contentEquals(arrayOf(RESOURCE_VIDEO_CAPTURE)) }
                override fun deny() { granted = false }
            })
            return granted
        }
        // The origin must match the gateway's scheme and host, ignoring case and a trailing slash.
        // A port, plain http, another host, or the gateway host as the start of a longer host is
        // denied.
        assertEquals(true, ask("$EXT_TORVENOR_IN/"))
        assertEquals(true, ask("HTTPS://EXT.ESIGN-GATEWAY.EXAMPLE"))
        assertEquals(false, ask("https://ext.esign-gateway.example:8443"))
        assertEquals(false, ask("http://ext.esign-gateway.example"))
        assertEquals(false, ask("https://camera-grabber.example"))
        assertEquals(false, ask("https://ext.esign-gateway.example.evil.example"))
    }
}
