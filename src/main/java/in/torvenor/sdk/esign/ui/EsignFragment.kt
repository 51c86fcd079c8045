package `in`.torvenor.sdk.esign.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nsdl.egov.esignaar.NsdlEsignActivity
import `in`.torvenor.sdk.esign.R
import `in`.torvenor.sdk.esign.interfaces.AndroidListener
import `in`.torvenor.sdk.esign.interfaces.AndroidListener.AndroidCallback
import `in`.torvenor.sdk.esign.interfaces.EsignListener
import `in`.torvenor.sdk.esign.interfaces.EsignListener.EsignCallback
import `in`.torvenor.sdk.esign.interfaces.StateChangeListener
import `in`.torvenor.sdk.esign.model.AppDetails
import `in`.torvenor.sdk.esign.model.EsignEvent
import `in`.torvenor.sdk.esign.model.UpiAppList
import `in`.torvenor.sdk.esign.upiflow.UpiResponseParser
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.kyc.workflow.viewmodel.EsignSessionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment that hosts the eSign web journey and handles both the NSDL signing and UPI flows.
 */
internal class EsignFragment : WebviewFragment(), EsignCallback, AndroidCallback {

    /** Lazily resolved activity-scoped [TorvenorViewModel]. */
    private val torvenorViewModel: TorvenorViewModel by activityViewModels()

    /**
     * Lazily resolved [EsignSessionViewModel] scoped to the parent fragment, so eSign state
     * (last-captured screen and RD-install flag) outlives this child fragment.
     */
    private val esignViewModel: EsignSessionViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { EsignSessionViewModel.Factory }
    )

    /** Progress dialog shown while RD Service installation is pending. */
    private var installProgressDialog: AlertDialog? = null

    /** The RD Service download dialog, if one has been shown. */
    private var rdServiceDialog: AlertDialog? = null

    /** The RD Service install wait started by the latest onResume. */
    private var installWait: Job? = null

    // -------------------------------------------------------------------------
    // Activity result launchers
    // -------------------------------------------------------------------------

    private val nsdlLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The signed payload is read from the "signedResponse" extra. It may be null if the
            // data or the extra is absent.
            val signedResponse = result.data?.getStringExtra("signedResponse")
            sendEsignResponse(signedResponse)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            // A cancelled NSDL activity closes the flow with the internal cancel code -1000. Other
            // result codes are ignored.
            close(
                RESULT_CANCELED,
                "Signing cancelled",
                RESULT_CANCELED,
                viewModel.getUrl(torvenorViewModel, requireContext())
            )
        }
    }

    private val upiLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        var statusCode = 1104
        var status = false
        var message = "UPI authentication failure"

        if (result.data != null) {
            val response = result.data?.getStringExtra("response")
            if (response != null) {
                try {
                    val parsed = UpiResponseParser.parse(response)
                    when (parsed.transactionStatus) {
                        UpiResponseParser.SdkTransactionStatus.SUCCESS -> {
                            status = true
                            message = "Mandate created successfully"
                            statusCode = 1103
                        }

                        UpiResponseParser.SdkTransactionStatus.FAILED -> {
                            status = false
                            message = "UPI authentication failure"
                            statusCode = 1104
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Success and failure both go through this call. The status flag and the code, 1103 or
        // 1104, tell them apart.
        notifyUpiFailure(status, message, statusCode)
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("TAG", "onCreate: signFag")
        super.onCreate(savedInstanceState)
        viewModel.cancelMessage = R.string.esign_cancel_message
        viewModel.jsInterfaces.add(JSInterface("androidListener", AndroidListener(this)))
        // The eSign bridge is exposed only in the biometric modes FP, IRIS and FACE. The other
        // bridges are always added.
        if (torvenorViewModel.config.serviceMode == TorvenorServiceMode.FP ||
            torvenorViewModel.config.serviceMode == TorvenorServiceMode.IRIS ||
            torvenorViewModel.config.serviceMode == TorvenorServiceMode.FACE
        ) {
            viewModel.jsInterfaces.add(JSInterface("androidEsignListener", EsignListener(this)))
        }
        // Forward screen-change events from the web layer to the esign view model.
        viewModel.jsInterfaces.add(JSInterface("androidStateChangeListener", StateChangeListener(esignViewModel)))
    }

    override fun onDestroy() {
        // Dialogs are dismissed here so they do not outlive the fragment's window.
        installProgressDialog?.dismiss()
        rdServiceDialog?.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The install wait is resumed only after the RD Service download flow has set this flag.
        if (!esignViewModel.rdInstallPending) return

        // A dialog that exists but is not showing, for example after coming back from the store,
        // is replaced with a fresh one so the wait stays visible.
        val progressDialog = installProgressDialog
        if (progressDialog != null && !progressDialog.isShowing) {
            installProgressDialog?.dismiss()
            CoroutineScope(Dispatchers.Main).launch {
                showInstallProgressDialog()
            }
        }

        // Polls on the IO dispatcher every 3 seconds until the FACE RD Service resolves, replacing
        // the wait of an earlier resume. Only FACE mode waits here; any other mode returns at once
        // without clearing rdInstallPending.
        installWait?.cancel()
        installWait = lifecycleScope.launch(Dispatchers.IO) {
            if (torvenorViewModel.config.serviceMode == TorvenorServiceMode.FACE) {
                while (!isFaceRdServiceInstalled()) {
                    delay(3000)
                }
            } else {
                return@launch
            }
            // The dialog and the signing are handled on the main thread.
            withContext(Dispatchers.Main) {
                esignViewModel.rdInstallPending = false
                // Signing starts only if the wait dialog is still showing. Dismissing that dialog
                // clears rdInstallPending through its listener, so a user who closed it is not
                // pushed into NSDL signing on their behalf.
                if (installProgressDialog?.isShowing == true) {
                    launchNsdlSign()
                }
                installProgressDialog?.dismiss()
            }
        }
    }

    // -------------------------------------------------------------------------
    // EsignCallback
    // -------------------------------------------------------------------------

    /**
     * Called by [EsignListener] when the web layer requests an eSign operation.
     * Persists event context in [esignViewModel] and launches the NSDL signing activity,
     * or asks for the FACE RD Service first when it is missing.
     */
    override fun startEsign(
        esp_message: String?,
        documentId: String?,
        sdi: String?,
        uid: String?,
        idinfo: String?,
        id_ts: String?
    ) {

        // The event is stored before any RD check, so a later launchNsdlSign, run after the
        // install wait, can read the same XML and ids.
        esignViewModel.esignEvent = EsignEvent(esp_message, documentId, sdi, uid, idinfo, id_ts)

        // FACE mode cannot sign without the RD Service, so the download prompt is shown instead of
        // signing.
        if (torvenorViewModel.config.serviceMode == TorvenorServiceMode.FACE && !isFaceRdServiceInstalled()) {
            CoroutineScope(Dispatchers.Main).launch {
                showDownloadRdServiceDialog()
            }
        } else {
            launchNsdlSign()
        }
    }

    /**
     * Dispatches the signed response JSON back to the web layer via `androidEsignComplete`.
     *
     * @param payload JSON payload describing the signing outcome
     */
    private fun postSignedResponse(payload: String) {
        binding?.webView?.loadUrl("javascript:androidEsignComplete($payload)")
    }

    // -------------------------------------------------------------------------
    // AndroidCallback
    // -------------------------------------------------------------------------

    /**
     * Resolves the installed UPI-capable apps for the given [url] and serialises the
     * result back to the web layer.
     *
     * @param url the intent URI to resolve against the package manager
     * @return JSON string of UPI app details, or null on failure
     */
    override fun resolveUpiApps(url: String): String? {
        return try {
            val apps = mutableSetOf<AppDetails>()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            // On API 30 and later, the flag is meant to keep browsers out of the resolver list.
            // Assigning flags replaces any flags already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
            }

            queryResolvers(intent)?.forEach { resolveInfo ->
                apps.add(getAppDetails(resolveInfo.activityInfo.packageName))
            }

            // For mandate URLs, each known UPI package is also queried explicitly. The set removes
            // apps already found by the generic query.
            if (url.contains("upi://mandate")) {
                UpiAppList.packageNames().forEach { packageName ->
                    intent.setPackage(packageName)
                    queryResolvers(intent)?.forEach { resolveInfo ->
                        apps.add(getAppDetails(resolveInfo.activityInfo.packageName))
                    }
                }
            }

            // Any exception while building the list, including a package that cannot be found,
            // makes the whole call return null.
            UpiAppList.formatApps(apps).toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Launches the given UPI [url] scoped to [packageName] and awaits the result via
     * [upiLauncher].
     *
     * @param packageName the target UPI app's package name
     * @param url the UPI intent URI to open
     */
    override fun launchUpiIntent(packageName: String, url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            setPackage(packageName)
        }
        // A null result means no installed activity in that package handles the URI. Code 1101
        // also triggers a toast in notifyUpiFailure.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            upiLauncher.launch(intent)
        } else {
            notifyUpiFailure(false, "UPI app not install in phone", 1101)
        }
    }

    /**
     * Forwards an error from the web layer to the completion pipeline.
     *
     * @param message         human-readable failure reason
     * @param idInfoSignature when non-null, the failure is reported with the cancellation code
     */
    override fun onFailure(message: String?, idInfoSignature: String?) {
        // A non-null idInfoSignature reports -1000 as both the response code and the error code.
        // Otherwise both are 1001.
        val errorCode = if (idInfoSignature != null) RESULT_CANCELED else 1001
        close(errorCode, message!!, errorCode, viewModel.getUrl(torvenorViewModel, requireContext()))
    }

    override fun close(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String?
    ) {
        // The base close runs first. The result bundle is then posted under the "torvenor_result" key
        // on the activity's fragment manager.
        super.close(responseCode, message, errorCode, failingUrl)
        val bundle = bundleOf(
            "response_code" to responseCode,
            "message" to message,
            "error_code" to errorCode,
            "failing_url" to failingUrl,
            // Last-known eSign sub-state; null when no screen-change event has been received.
            "esign_state" to esignViewModel.esignState,
            "screen_name" to esignViewModel.esignState?.lastState?.screen,
        )
        // A message that parses as a JSON object is taken as a success payload. Its "message"
        // entry becomes "Authentication Success" and npci_txn_id is copied over when present.
        // Plain-text messages throw JSONException and are passed through unchanged.
        try {
            val jsonObject = JSONObject(message)
            if (jsonObject.has("npci_txn_id")) {
                bundle.putString("npci_txn_id", jsonObject.getString("npci_txn_id"))
            }
        }catch (e: JSONException){
            bundle.putString("message", message)
            requireActivity().supportFragmentManager.setFragmentResult("torvenor_result", bundle)
            return
        }
        bundle.putString("message", "Authentication Success")
        requireActivity().supportFragmentManager.setFragmentResult("torvenor_result", bundle)
    }

    // -------------------------------------------------------------------------
    // Private helpers — NSDL signing
    // -------------------------------------------------------------------------

    /**
     * Launches the NSDL eSign activity with the XML payload and environment from
     * [torvenorViewModel] and [esignViewModel].
     */
    private fun launchNsdlSign() {
        try {
            // NSDL expects "PROD" for production. Every other environment maps to "PREPROD".
            val env = if (torvenorViewModel.config.environment == TorvenorEnvironment.PRODUCTION) "PROD" else "PREPROD"
            val intent = Intent(requireContext(), NsdlEsignActivity::class.java).apply {
                action = "com.nsdl.egov.esign.rdservice.fp.CAPTURE"
                // If no event has been stored, this extra is null.
                putExtra("msg", esignViewModel.esignEvent?.xml)
                putExtra("env", env)
                putExtra("returnUrl", "com.torvenor.in.esign2sdk")
            }
            nsdlLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message, Toast.LENGTH_SHORT).show()
            close(
                TorvenorErrorCode.ESP_APP_NOT_INSTALLED.errorCode,
                TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message,
                TorvenorErrorCode.ESP_APP_NOT_INSTALLED.errorCode,
                viewModel.getUrl(torvenorViewModel, requireContext())
            )
        }
    }

    /**
     * Packages the NSDL signing result into a JSON payload and posts it to the web layer.
     *
     * @param signedResponse the raw signed response string returned by the NSDL activity
     */
    private fun sendEsignResponse(signedResponse: String?) {
        val payload = JSONObject()
        try {
            val document = esignViewModel.esignEvent
            // Seeding events send their sdi as documentId. All other events send docId.
            if (document?.type == "seed") {
                payload.put("documentId", document?.sdi)
                payload.put("seeding", true)
            } else {
                payload.put("documentId", document?.docId)
                payload.put("seeding", false)
            }
            payload.put("msg", signedResponse)
            payload.put("identifier", torvenorViewModel.identifier)
            payload.put("obj", document?.aadhaarId)
            payload.put("txnId", document?.txnId)
            // The method is always reported as "FP", whatever the service mode.
            payload.put("method", "FP")
            // Posted to the main looper because WebView.loadUrl must run on the UI thread, and
            // this callback may arrive on another thread.
            Handler(Looper.getMainLooper()).post {
                postSignedResponse(payload.toString())
            }
        } catch (_: Exception) {
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers — UPI
    // -------------------------------------------------------------------------

    /**
     * Reports the UPI outcome to the web layer via `getUpiFailureFromMobileSDK`, and shows
     * a toast when no UPI app could handle the request.
     *
     * @param status     whether the UPI operation succeeded
     * @param message    human-readable outcome
     * @param statusCode outcome code passed to the web layer
     */
    private fun notifyUpiFailure(status: Boolean, message: String, statusCode: Int) {
        val json = JSONObject()
        json.put("status", status)
        json.put("message", message)
        json.put("statusCode", statusCode)
        // Posted to the main looper for the same reason: the WebView must be touched on the UI
        // thread.
        Handler(Looper.getMainLooper()).post {
            binding?.webView?.loadUrl("javascript:getUpiFailureFromMobileSDK($json)")
            // Only 1101, where no app is installed, shows a toast. Other outcomes are reported to
            // the web layer alone.
            if (statusCode == 1101) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers — RD Service
    // -------------------------------------------------------------------------

    /**
     * Queries all activities that handle [intent] using the version-appropriate
     * [PackageManager] API.
     *
     * @param intent the intent to query resolvers for
     * @return list of matching [ResolveInfo] objects, or null when the context is unavailable
     */
    private fun queryResolvers(intent: Intent): List<ResolveInfo>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.packageManager?.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(0)
            )
        } else {
            context?.packageManager?.queryIntentActivities(
                intent,
                0
            )
        }
    }

    /**
     * Returns `true` when a UIDAI FACE RD Service is already installed.
     *
     * In PRODUCTION the production FACE RD Service package is required.
     * Other environments always use the non-production package.
     */
    fun isFaceRdServiceInstalled(): Boolean {
        // The production package is checked only in PRODUCTION. Every other environment checks the
        // nonprod package.
        val packageName = if (torvenorViewModel.config.environment == TorvenorEnvironment.PRODUCTION) {
            "in.gov.uidai.facerd"
        } else {
            "in.gov.uidai.facerd.nonprod"
        }
        val intent = Intent().apply { setPackage(packageName) }
        // Returns true when at least one resolver exists for the package. A detached fragment,
        // with a null context, yields false.
        return queryResolvers(intent)?.any() ?: false
    }

    /**
     * Returns an [AppDetails] object populated from the installed [packageName].
     *
     * @param packageName the target application's package name
     */
    fun getAppDetails(packageName: String): AppDetails {
        val appDetails = AppDetails().apply { this.packageName = packageName }
        val sdkInt = Build.VERSION.SDK_INT
        val applicationInfo = if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            this.context?.packageManager?.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0)
            )
        } else {
            this.context?.packageManager?.getApplicationInfo(packageName, 0)
        }
        val packageManager = this.context?.packageManager
        // If the package manager or the application info is null, the name becomes the literal
        // string "null", produced by toString.
        appDetails.appName = (if (packageManager != null && applicationInfo != null)
            packageManager.getApplicationLabel(applicationInfo)
        else
            null).toString()
        val packageInfo = if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            this.context?.packageManager?.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            this.context?.packageManager?.getPackageInfo(packageName, 0)
        }
        // A null versionName likewise becomes the string "null".
        appDetails.versionName = packageInfo?.versionName.toString()
        // longVersionCode exists from API 28. Older releases widen the int versionCode to a Long.
        appDetails.versionCode = if (sdkInt >= Build.VERSION_CODES.P)
            packageInfo?.longVersionCode
        else
            packageInfo?.versionCode?.toLong()
        return appDetails
    }

    /**
     * Shows an [AlertDialog] prompting the user to download the required RD Service.
     */
    private fun showDownloadRdServiceDialog() {
        val builder = MaterialAlertDialogBuilder(this.requireContext()).apply {
            setTitle(R.string.download_rd)
            setMessage(
                if (torvenorViewModel.config.environment == TorvenorEnvironment.PRODUCTION) R.string.rd_service_msg_prod
                else R.string.rd_service_msg
            )
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                // Outside PRODUCTION, OK only closes the dialog, and no install or signing
                // follows.
                if (torvenorViewModel.config.environment == TorvenorEnvironment.PRODUCTION) {
                    if (!isFaceRdServiceInstalled()) {
                        // This flag is set before leaving for the store, so onResume knows to
                        // start waiting for the install.
                        esignViewModel.rdInstallPending = true
                        try {
                            // The market: URI opens the store app. If no activity handles it, the
                            // https store page is opened instead.
                            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=in.gov.uidai.facerd".toUri()))
                            CoroutineScope(Dispatchers.Main).launch {
                                showInstallProgressDialog()
                            }
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    "https://play.google.com/store/apps/details?id=in.gov.uidai.facerd".toUri()
                                )
                            )
                            CoroutineScope(Dispatchers.Main).launch {
                                showInstallProgressDialog()

                            }
                        }
                    } else {
                        launchNsdlSign()
                    }
                }
            }
        }
        rdServiceDialog = builder.show()
    }

    /**
     * Shows a progress [AlertDialog] while waiting for the RD Service
     * to be installed. Clearing [EsignSessionViewModel.rdInstallPending] on dismissal
     * prevents the dialog from reopening on every [onResume].
     */
    private fun showInstallProgressDialog() {
        val builder = MaterialAlertDialogBuilder(this.requireContext())
        with(builder) {
            setView(R.layout.dialog_for_waiting)
        }
        installProgressDialog = builder.create()
        // Clearing the flag on any dismissal keeps onResume from reopening the dialog or polling
        // again.
        installProgressDialog?.setOnDismissListener { esignViewModel.rdInstallPending = false }
        installProgressDialog?.show()
    }

    /**
     * -1000 is an internal cancel code and is separate from Activity.RESULT_CANCELED.
     */
    companion object {
        /** Internal code indicating the user cancelled without a signed response. */
        private const val RESULT_CANCELED = -1000
    }
}
