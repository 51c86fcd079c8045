/*
 * Hosts a payment gateway page in a WebView and turns view-model state into screen changes.
 * Changes to the view model's url, loading, message, progress and internet fields reach the screen
 * through property callbacks registered in onCreate, so loading a page means setting url rather
 * than calling the WebView directly. A 40-second timer, delayed error jobs and network callbacks
 * decide when the error screen replaces the WebView. Pop-up windows, downloads, file choosing and
 * back presses come in through the WebViewCallback overrides and are handled here, and every
 * callback is removed again in onDestroy.
 */
package `in`.torvenor.sdk.gateway.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.binding.loadUrl
import `in`.torvenor.sdk.gateway.databinding.WebviewBinding
import `in`.torvenor.sdk.gateway.interfaces.GatewayEventListener
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.viewmodel.APP_TORVENOR_IN
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.gateway.viewmodel.EXT_TORVENOR_IN
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Also acts as the WebView's DownloadListener, and it is set as the view model's webViewCallback
 * in onCreate, so page events reach the overrides below.
 */
open class WebviewFragment : BaseFragment(R.layout.webview), WebViewCallback, DownloadListener {

    companion object {
        /**
         * Log tag for the URL about to load.
         */
        private val TAG = WebviewFragment::class.java.simpleName
    }

    /**
     * Shared with the host activity; supplies the config theme and, through viewModel.getUrl, the
     * start URL.
     */
    private val torvenorViewModel: TorvenorViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so this fragment must be a child fragment; the state survives
     * while that parent lives.
     */
    open val viewModel: WebViewModel by viewModels(ownerProducer = { requireParentFragment() })
    /**
     * Load watchdog, restarted by initialiseTimeOutObject and cancelled on page finish, on error
     * and in onDestroy.
     */
    internal var timeout: CountDownTimer? = null
    var onBackPressedCallback: OnBackPressedCallback? = null

    /** Binding Property */
    var binding: WebviewBinding? = null

    /**
     * Pending delayed error display; a newer error cancels the older one so only the last one is
     * shown.
     */
    private var pageLoadErrorJob: Job? = null
    private var cancelDialog: AlertDialog? = null
    private var webViewErrorDialog: AlertDialog? = null
    /**
     * Window created for the page's window.open requests; it lives inside webViewLayout and is
     * destroyed on back.
     */
    var webViewPopup: WebView? = null

    /**
     * Watches viewModel.loading; callbacks may fire off the main thread, so the UI work is moved
     * to Main.
     */
    private val progressChangeObservable = object : Observable.OnPropertyChangedCallback() {
        // run {} turns the Job from launch into Unit, which matches the callback's return type in
        // this expression body.
        override fun onPropertyChanged(sender: Observable, id: Int) =
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateProgressBarLayout(sender)
            }.run {}
    }

    /**
     * Fires on every change of viewModel.url; this is the only route by which a URL gets loaded.
     */
    private val loadUrlObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, id: Int) {
            loadWebviewWithGivenUrl()
        }
    }

    private val loadingMsgObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, id: Int) {
            // The sender is viewModel.loadingMessage, so the cast to String holds while that field
            // carries text.
            val loadingMsg = (sender as ObservableField<*>).get() as String
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateLoadingMessage(loadingMsg)
            }.run {}
        }
    }

    private val internetObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, id: Int) =
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateInternetView(sender)
            }.run {}
    }

    private val progressObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, id: Int) {
            val progress = (sender as ObservableInt).get()
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateProgress(progress)
            }.run {}
        }
    }

    private fun createInternetConnectivityObserver() {
        // Transport types are alternatives, so any of cellular, Wi-Fi, Ethernet or VPN with
        // internet capability matches.
        val networkRequest =
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(
                NetworkCapabilities.TRANSPORT_ETHERNET
            ).addTransportType(NetworkCapabilities.TRANSPORT_VPN).build()

        // Without a context or service, no callback is registered.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * ConnectivityManager calls these on its own thread, so each handler hops to the main thread
     * before touching the UI.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onNetworkAvailable()
            }.run {}
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onNetworkLost()
            }.run {}
        }

        override fun onCapabilitiesChanged(
            network: Network, capabilities: NetworkCapabilities
        ) {
            // Capability changes are passed to the base class only; availability alone drives the
            // UI.
            super.onCapabilitiesChanged(network, capabilities)
        }
    }

    private fun initListeners() {
        // Routes WebView downloads to onDownloadStart.
        binding?.webView?.setDownloadListener(this)

        binding?.swipeRefreshContainer?.setOnRefreshListener {
            // Setting about:blank makes url change, so the load callback fires even when the real
            // URL is unchanged; onPageStarted then swaps in the start URL again.
            viewModel.url.set("about:blank")
        }
        binding?.errorScreen?.reloadButton?.setOnClickListener {
            viewModel.url.set("about:blank")
        }
    }

    private fun initialiseTimeOutObject() {
        // Cancel the old timer first so two timers never run for one load.
        timeout?.cancel()
        // 40 s total; ticks every 10 s are ignored, and only onFinish acts.
        timeout = object : CountDownTimer(40000, 10000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Re-enable pull to refresh so the user can retry after the timeout screen.
                binding?.swipeRefreshContainer?.isEnabled = true
                binding?.webView?.stopLoading()
                showWebViewError(WebViewClient.ERROR_TIMEOUT, "net::ERR_CONNECTION_TIMED_OUT")
            }
        }
        timeout?.start()
    }

    internal fun isConnected(): Boolean {
        val connManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // With no context or service this reports connected, so callers don't show an offline
        // state they can't check.
        return if (connManager != null) {
            val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)
            // Needs internet capability on the active network plus one of the four transports; a
            // null active network gives null capabilities and false.
            networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && (networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            ) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_VPN
            ) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        } else {
            true
        }
    }

    internal fun isTorvenorPage(): Boolean {
        // True when the current WebView URL starts with either gateway prefix; back navigation
        // uses it to block history steps inside the gateway.
        if (binding?.webView?.url?.startsWith(APP_TORVENOR_IN) == true) return true
        return binding?.webView?.url?.startsWith(EXT_TORVENOR_IN) == true
    }

    private fun loadWebviewWithGivenUrl() {
        // Each load restarts the 40-second watchdog, and refresh stays off until the load ends or
        // fails.
        initialiseTimeOutObject()
        binding?.swipeRefreshContainer?.isEnabled = false
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            // Clears any earlier timeout state and hides the error screen before the new load
            // shows the WebView again.
            viewModel.timedOut = false
            binding?.errorScreen?.errorScreenMain?.visibility = View.GONE
            val url: String? = viewModel.url.get()
            Log.d(TAG, "loadWebviewWithGivenUrl: $url")
            binding?.webView?.visibility = View.VISIBLE
            binding?.progressBarLayout?.visibility = View.VISIBLE
            // The registered JS interfaces go with every load, including the event bridge added in
            // onCreate.
            binding?.let { loadUrl(it.webView, url, viewModel.jsInterfaces) }
        }
    }

    /**
     * showUpdate picks the button: Update opens the store page and closes with code 1003, Retry
     * reloads through about:blank. The dialog can't be dismissed, so the user must choose one.
     */
    private fun openDialogForError(title: Int, message: Int, showUpdate: Boolean) {
        webViewErrorDialog = MaterialAlertDialogBuilder(requireContext()).setTitle(title)
            .setMessage(message).setCancelable(false)
            .setIcon(R.drawable.ic_page_load_error)
            .setPositiveButton(
                if (showUpdate) R.string.update else R.string.retry
            ) { _, _ ->
                if (showUpdate) {
                    // Store page for the system WebView package.
                    openPlayStore("com.google.android.webview")
                    close(
                        1003, getString(message), 1003,
                        viewModel.getUrl(torvenorViewModel, requireContext())
                    )
                } else {
                    viewModel.url.set("about:blank")
                }
            }.show()
    }

    private fun openPlayStore(packageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // No app takes the market scheme, so the browser store URL is tried instead.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun showCancel() {
        // Keep is a no-op; Cancel closes the flow with code -1000 and the user-cancel message.
        cancelDialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(viewModel.cancelMessage)
            .setPositiveButton(R.string.do_not_cancel) { _, _ -> }
            .setNegativeButton(R.string.cancel) { _, _ ->
                close(
                    -1000,
                    resources.getString(R.string.user_cancel),
                    -1000,
                    viewModel.getUrl(torvenorViewModel, requireContext())
                )
            }.show()
    }

    /**
     * Swaps the WebView for the error screen with code-specific heading, icon and description;
     * always posted to the main thread.
     */
    internal fun showWebViewError(errorCode: Int, failingLink: String?) {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding?.swipeRefreshContainer?.isRefreshing = false
            binding?.webView?.visibility = View.GONE
            binding?.progressBarLayout?.visibility = View.GONE
            binding?.progressBar?.visibility = View.GONE

            binding?.errorScreen?.errorScreenMain?.visibility = View.VISIBLE
            // Drops the net:: prefix, so net::ERR_CONNECTION_TIMED_OUT shows as
            // ERR_CONNECTION_TIMED_OUT.
            binding?.errorScreen?.errorCodeText?.text = failingLink?.replace("net::", "")
            // A code missing from the map gives a null heading; a missing icon keeps the previous
            // image.
            binding?.errorScreen?.errorHeadingText?.text = viewModel.errorHeadingTextMap[errorCode]
            viewModel.errorIconMap[errorCode]?.let {
                binding?.errorScreen?.errorPageIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), it
                    )
                )
            }
            // Codes outside both groups leave the description as it was before.
            when (errorCode) {
                WebViewClient.ERROR_UNSAFE_RESOURCE, WebViewClient.ERROR_TOO_MANY_REQUESTS, WebViewClient.ERROR_FILE_NOT_FOUND, WebViewClient.ERROR_FILE, WebViewClient.ERROR_BAD_URL, WebViewClient.ERROR_UNSUPPORTED_SCHEME, WebViewClient.ERROR_REDIRECT_LOOP, WebViewClient.ERROR_PROXY_AUTHENTICATION, WebViewClient.ERROR_AUTHENTICATION, WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    binding?.errorScreen?.errorDescriptionText?.text =
                        "Please check your internet connection and try again"
                }
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_IO, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_UNKNOWN -> {
                    binding?.errorScreen?.errorDescriptionText?.text =
                        "Try\n   1. Please check your internet connectivity.\n   2. Turn on/off airplane mode.\n   3. Reload the page and try again."
                }
            }
            // Stops the watchdog so a later timeout can't show the screen again over this one.
            timeout?.cancel()
            binding?.webView?.stopLoading()
            // A colour resource id is applied first; a non-empty hex colour below then overrides
            // it.
            val primaryColor = torvenorViewModel.config.theme?.primaryColor
            if (primaryColor != null && primaryColor > 0) {
                val color = ContextCompat.getColorStateList(requireContext(), primaryColor)
                binding?.errorScreen?.reloadButton?.let {
                    ViewCompat.setBackgroundTintList(
                        it, color
                    )
                }
            }
            if (!TextUtils.isEmpty(torvenorViewModel.config.theme?.primaryColorHex)) {
                val color = ColorStateList.valueOf(
                    Color.parseColor(
                        torvenorViewModel.config.theme?.primaryColorHex
                    )
                )
                binding?.errorScreen?.reloadButton?.let {
                    ViewCompat.setBackgroundTintList(
                        it, color
                    )
                }
            }
        }
    }

    /**
     * Override Functions
     */

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Only base64 data URLs for PDF or plain text get a payload; the part after the marker is
        // decoded.
        if (url != null) {
            var data: Array<String> = arrayOf()
            // After the split, data[1] is the base64 text that follows the marker.
            if (url.contains("data:application/pdf;base64,")) data = url.split("data:application/pdf;base64,").toTypedArray()
            else if (url.contains("data:text/plain;base64,")) data =
                url.split("data:text/plain;base64,").toTypedArray()
            try {
                val inputStream: InputStream = ByteArrayInputStream(Base64.decode(data[1], Base64.DEFAULT))
                // Files are named like FILE_05_03_2024_<random> in cache/torvenor. createTempFile
                // adds the random part so downloads on the same day never collide.
                val prefix = "FILE_" + SimpleDateFormat(
                    "dd_MM_yyyy", Locale.ENGLISH
                ).format(Date()) + "_"
                // Downloads go to a torvenor folder in the app cache, created on first use.
                val downloadDirectory = File(
                    requireActivity().cacheDir.path + File.separator + "torvenor"
                )
                if (!downloadDirectory.exists()) {
                    downloadDirectory.mkdir()
                }
                val tempFile: File = File.createTempFile(
                    prefix, "", downloadDirectory
                )
                val outputStream: OutputStream = FileOutputStream(tempFile.path)
                // use closes the output stream even if write throws; the input is in memory, so
                // closing it frees nothing external.
                outputStream.use { it.write(inputStream.readBytes()) }
                inputStream.close()
                // Kept in the view model so the save-as result handler can copy this file later.
                viewModel.downloadedFile = tempFile
                onFileDownload(tempFile, mimetype)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFileDownload(file: File, mimetype: String?) {
        Toast.makeText(requireContext(), getString(R.string.save_as), Toast.LENGTH_SHORT).show()
        // Lets the user pick a save location; the result arrives in fileSaveActivityLauncher.
        val intent: Intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimetype
            putExtra(Intent.EXTRA_TITLE, file.name)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The initial folder hint is added only on API 26 and later.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"))
        }
        fileSaveActivityLauncher.launch(intent)
    }

    override fun onRequestFocus(view: WebView?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the callbacks are registered below, so these first values don't trigger UI
        // updates; onViewCreated copies the message itself.
        viewModel.loading.set(true)
        viewModel.loadingMessage.set(getString(R.string.starting_torvenor))
        viewModel.webViewCallback = this
        viewModel.loading.addOnPropertyChangedCallback(progressChangeObservable)
        // From here on, each url change loads the page through loadWebviewWithGivenUrl.
        viewModel.url.addOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.addOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.addOnPropertyChangedCallback(internetObservable)
        viewModel.progress.addOnPropertyChangedCallback(progressObservable)

        // Exposes "androidGatewayEventListener" to page JavaScript. Each event string is
        // rebroadcast as "in.torvenor.sdk.gateway.event" with a "data" extra, limited to this app's
        // package.
        viewModel.jsInterfaces.add(
            JSInterface(
                "androidGatewayEventListener", GatewayEventListener(object : GatewayEventListener.EventListener {
            override fun onEvent(gatewayEvent: String) {
                val intent = Intent()
                intent.action = "in.torvenor.sdk.gateway.event"
                // setPackage keeps the broadcast inside this app's package.
                intent.setPackage(activity?.packageName)
                intent.putExtra("data", gatewayEvent)
                activity?.sendBroadcast(intent)
            }
        })))

        // Back first closes an open pop-up, then steps back in history outside gateway pages, and
        // otherwise asks to cancel.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((binding?.webViewLayout?.childCount ?: 0) > 0) {

                    binding?.webViewLayout?.removeAllViews()
                    // Closing the pop-up resets loading and progress, because its own clients may
                    // have left them mid-load.
                    viewModel.loading.set(false)
                    viewModel.progress.set(100)

                    webViewPopup?.destroy()
                } else if (!isTorvenorPage() && binding?.webView?.canGoBack() == true) binding?.webView?.goBack()
                else showCancel()
            }
        }

        // Tied to this fragment's lifecycle, so the callback is dropped when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, onBackPressedCallback!!
        )

        // Registered once per fragment instance and unregistered in onDestroy.
        createInternetConnectivityObserver()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The root view persists across view re-creation; if inflating it throws, the user is
        // offered the WebView update and no view is made.
        return try {
            getPersistentView(inflater, container, R.layout.webview)
        } catch (exp: Exception) {
            openDialogForError(
                R.string.webview_error, R.string.webview_not_installed, true
            )
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs once per persistent root view; later re-creations reuse the binding and skip the
        // first load.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            binding = WebviewBinding.bind(view)
            // Setting the start URL fires loadUrlObservable, which starts the first load.
            viewModel.url.set(viewModel.getUrl(torvenorViewModel, requireContext()))
            // The clients come from the view model; the casts assume it holds these WebView client
            // types.
            binding?.webView?.webViewClient = viewModel.webViewClient.get() as WebViewClient
            binding?.webView?.webChromeClient = viewModel.webChromeClient.get() as WebChromeClient
        }
        // Since the rootview is persistent, there might be a change in data that is required.
        // Moreover, since the view is recreated, bindings need to be updated again

        binding?.loadingMsgTxtV?.text = viewModel.loadingMessage.get()
        // Listeners are set again each time the view is created.
        initListeners()
    }

    /**
     * Requests are left untouched.
     */
    override fun shouldInterceptRequest(
        request: WebResourceRequest?, response: WebResourceResponse?
    ) {

    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?) {
        // didCrash only exists from API 26: a crash offers the WebView update, and a kill for
        // memory offers a retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (detail?.didCrash() == true)
                openDialogForError(
                    R.string.webview_error, R.string.webview_error_version, true
                )
            else openDialogForError(
                R.string.webview_error, R.string.webview_error_low_memory, false
            )
        } else {
            // Older versions can't tell the cause, so the update is offered.
            openDialogForError(
                R.string.webview_error, R.string.webview_error_unknown, true
            )
        }
    }

    /**
     * Drops the pop-up view when the page closes its window; unlike back, the WebView object is
     * not destroyed here.
     */
    override fun onCloseWindow() {
        binding?.webViewLayout?.removeAllViews()
        viewModel.loading.set(false)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?, callback: GeolocationPermissions.Callback?
    ) {

        // Location is always denied and the answer is not remembered, so the page may ask again.
        callback?.invoke(origin, false, false)
    }

    override fun onJsAlert() {

    }

    /**
     * A known URL opens in an outside app and no pop-up is made; a null URL, or a failed start,
     * falls through to an in-app pop-up.
     */
    override fun onCreateWindow(url: Uri?, resultMsg: Message?) {
        if (url != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = url
                }
                startActivity(intent)
                return
            } catch (e: Exception) {

            }
        }

        resultMsg?.let {
            viewModel.loadingMessage.set(
                getString(
                    if (url.toString().contains("npci")) R.string.starting_npci else R.string.loading
                )
            )
            viewModel.loading.set(true)
            viewModel.progress.set(0)
            // Only one pop-up exists at a time; any earlier one is removed from the layout first.
            binding?.webViewLayout?.removeAllViews()
            webViewPopup = WebView(requireContext())
            webViewPopup?.settings?.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                // The pop-up itself can't open further windows.
                setSupportMultipleWindows(false)
                useWideViewPort = false
            }

            webViewPopup?.webViewClient = object : WebViewClient() {
                // The pop-up drives the same loading and progress fields as the main page, so the
                // same overlay covers it.
                override fun onPageFinished(view: WebView, url: String) {
                    viewModel.loading.set(false)
                }
            }

            webViewPopup?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    viewModel.progress.set(newProgress)
                }
            }
            webViewPopup?.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            binding?.webViewLayout?.addView(webViewPopup)

            // The transport in resultMsg hands the new WebView back to the opener; sendToTarget
            // completes the window.open.
            val transport = it.obj as WebView.WebViewTransport
            transport.webView = webViewPopup
            it.sendToTarget()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // about:blank is the reload marker from the refresh, retry and login-retry paths; it is
        // replaced with the start URL, which fires a fresh load.
        if (url == "about:blank") viewModel.url.set(viewModel.getUrl(torvenorViewModel, requireContext()))
        else initialiseTimeOutObject()
    }

    override fun onPageFinished(url: String?) {
        // A finished page stops the watchdog; errors are handled in onReceivedError.
        timeout?.cancel()
    }

    /**
     * Only errors on the two gateway prefixes are handled; errors from other hosts leave the page
     * as it is.
     */
    override fun onReceivedError(errorCode: Int, failingLink: String?, failingUrl: String?) {
        
        binding?.swipeRefreshContainer?.isEnabled = true
        if (failingUrl?.startsWith(EXT_TORVENOR_IN) == true || failingUrl?.startsWith(APP_TORVENOR_IN) == true) {
            // Favicon failures are ignored.
            if (failingUrl.contains("favicon")) {
            } else if (failingUrl.contains("gateway/login") && viewModel.retry <= 4) {
                viewModel.retry++
                lifecycle.coroutineScope.launch(Dispatchers.Main) {
                    binding?.webView?.stopLoading()
                    delay(2000)
                    viewModel.url.set("about:blank")
                }
                binding?.webView?.visibility = View.VISIBLE
            } else {
                // Other gateway errors show after 2 s; a newer error within that window replaces
                // the pending one.
                pageLoadErrorJob?.cancel()
                pageLoadErrorJob = lifecycle.coroutineScope.launch {
                    delay(2000)
                    showWebViewError(errorCode, failingLink)
                }
            }
        }
    }

    override fun onSafeBrowsingHit(
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        // Only the threat type is printed.
        println("threatType = $threatType")
    }

    override fun onJsConfirm(
        view: WebView?, url: String?, message: String?, callback: JsResult?
    ): Boolean {
        // false leaves the confirm dialog to the WebView's default handling.
        return false
    }

    override fun onJsPrompt() {

    }

    /**
     * Gives the page's file input its answer; with no picked URI an empty array is sent, so the
     * page's request still completes.
     */
    private val fileChooserActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.data?.data != null) {
            val result = WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data)
            viewModel.filePathCallback?.onReceiveValue(result)
        } else {
            viewModel.filePathCallback?.onReceiveValue(emptyArray())
        }
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // Stored so the result callback above can reply to the page.
        viewModel.filePathCallback = filePathCallback
        viewModel.fileChooserParams = fileChooserParams
        fileChooserActivity.launch(fileChooserParams?.createIntent())
    }

    override fun onResume() {
        super.onResume()
        // WebView resumes after the fragment, and pause below runs before super, so it is never
        // live while the fragment is paused.
        binding?.webView?.onResume()
    }

    override fun onPause() {
        binding?.webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Stop the watchdog first so it can't act after the WebView is destroyed.
        timeout?.cancel()

        binding?.webView?.stopLoading()
        binding?.webView?.destroy()

        // Each callback added in onCreate is removed here, so the parent-scoped view model holds
        // no reference to this fragment.
        viewModel.loading.removeOnPropertyChangedCallback(progressChangeObservable)
        viewModel.url.removeOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.removeOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.removeOnPropertyChangedCallback(internetObservable)
        viewModel.progress.removeOnPropertyChangedCallback(progressObservable)

        // Pairs with the registration in createInternetConnectivityObserver.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        cm?.unregisterNetworkCallback(networkCallback)

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Both dialogs are dismissed so neither outlives the view.
        webViewErrorDialog?.cancel()
        cancelDialog?.cancel()
        super.onDestroyView()
    }

    /**
     * The result codes and URL are ignored here; this only turns off the back callback so back
     * presses stop going to this fragment.
     */
    open fun close(responseCode: Int, message: String, errorCode: Int, failingUrl: String?) {
        onBackPressedCallback?.isEnabled = false
    }

    /**
     * Copies the cached download into the location the user chose; cancelling the picker, or
     * having no stored file, does nothing.
     */
    var fileSaveActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && viewModel.downloadedFile != null) {
                try {
                    // A result with no URI writes nothing; a null output stream is skipped.
                    result.data?.data?.let {
                        val outputStream: OutputStream? =
                            requireContext().contentResolver.openOutputStream(it)
                        outputStream?.use { output ->
                            FileInputStream(viewModel.downloadedFile).use { input -> output.write(input.readBytes()) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while copying leaves the cached file in place and shows a short
                    // message.
                    Toast.makeText(requireContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }
}
