/*
 * Drives EsignFragment through a Journey under Robolectric. Each test calls the bridge objects as
 * the page would, then checks what the fragment launches, loads into the WebView and returns as
 * the activity result. The tests cover the ESP signing round trip in FP and IRIS modes,
 * cancellation, OTP mode without the eSign bridge, and the FACE RD service prompt and install
 * wait. They also cover UPI app lookup and launch and the failure and success close paths.
 */
package `in`.torvenor.sdk.esign.ui

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.nsdl.egov.esignaar.NsdlEsignActivity
import `in`.torvenor.sdk.esign.R
import `in`.torvenor.sdk.esign.interfaces.AndroidListener
import `in`.torvenor.sdk.esign.interfaces.EsignListener
import `in`.torvenor.sdk.esign.interfaces.StateChangeListener
import `in`.torvenor.sdk.esign.model.EsignState
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EsignFragmentTest {

    /**
     * Each bridge object is looked up by the name the page uses, so the tests call the same object
     * the page would.
     */
    private fun Journey.esignListener() = shadowWebView.getJavascriptInterface("androidEsignListener") as EsignListener
    private fun Journey.androidListener() = shadowWebView.getJavascriptInterface("androidListener") as AndroidListener

    /**
     * Each call checks that the activity finished with RESULT_OK even on failure or cancel; the
     * journey's outcome codes are in the extras, not in the result code.
     */
    private fun Journey.result(): Bundle {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.extras!!
    }

    /** Runs the ESP app's stand-in on the request that the fragment launched and hands its answer back. */
    private fun Journey.answerSigning(): Intent {
        // nextStartedActivityForResult removes the intent it returns, so each call yields the next
        // launch.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The ESP activity is built from the same request intent and taken through setup so that
        // it has set its result before that result is read.
        val esp = Robolectric.buildActivity(NsdlEsignActivity::class.java, request).setup().get()
        // The ESP's result code and intent are delivered back to the journey's activity against
        // the original request, as onActivityResult would get them.
        shadowOf(activity).receiveResult(request, shadowOf(esp).resultCode, shadowOf(esp).resultIntent)
        idle()
        return request
    }

    /**
     * The fragment answers the page by loading javascript:androidEsignComplete(json); stripping
     * that wrapper leaves the JSON.
     */
    private fun Journey.signedJson() =
        JSONObject(shadowWebView.lastLoadedUrl.removePrefix("javascript:androidEsignComplete(").removeSuffix(")"))

    @Test
    fun startEsignInFpModeSignsThroughTheEspAppAndPostsTheResponseToThePage() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FP))
        // The arguments in order are esp_message, documentId, sdi (null, so not seeding), uid,
        // idinfo and id_ts.
        journey.esignListener().startEsign("<Esign txn=\"1\"/>", "DOC-1", null, "uid-1", "info", "txn-9")

        val request = journey.answerSigning()
        assertEquals(NsdlEsignActivity::class.java.name, request.component!!.className)
        assertEquals("<Esign txn=\"1\"/>", request.getStringExtra("msg"))
        // This config sets no environment and the ESP gets PREPROD, while the PRODUCTION config
        // below gives PROD.
        assertEquals("PREPROD", request.getStringExtra("env"))
        assertEquals("com.torvenor.in.esign2sdk", request.getStringExtra("returnUrl"))

        val signed = journey.signedJson()
        assertEquals("DOC-1", signed.getString("documentId"))
        assertFalse(signed.getBoolean("seeding"))
        assertTrue(signed.getString("msg").startsWith("<EsignResp env=\"PREPROD\">"))
        assertEquals("user@example.com", signed.getString("identifier"))
        // obj carries the uid argument, and txnId carries the id_ts argument.
        assertEquals("uid-1", signed.getString("obj"))
        assertEquals("txn-9", signed.getString("txnId"))
        assertEquals("FP", signed.getString("method"))
    }

    @Test
    fun aSeedingEventReportsItsSdiAsTheDocument() {
        val journey = Journey(Journey.config(TorvenorServiceMode.IRIS, TorvenorEnvironment.PRODUCTION))
        // A non-empty sdi makes the event a seed, so SDI-5 replaces DOC-1 as the reported
        // document.
        journey.esignListener().startEsign("<Esign/>", "DOC-1", "SDI-5", "uid-1", "info", "txn-9")
        assertEquals("PROD", journey.answerSigning().getStringExtra("env"))
        assertEquals("SDI-5", journey.signedJson().getString("documentId"))
        assertTrue(journey.signedJson().getBoolean("seeding"))
    }

    @Test
    fun aCancelledSigningClosesWithMinus1000() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FP))
        // For this request the ESP activity's result ends the journey with -1000 and a cancel
        // message.
        journey.esignListener().startEsign(null, "DOC-1", null, "uid-1", null, null)
        journey.answerSigning()
        assertEquals(-1000, journey.result().getInt("response_code"))
        assertEquals("Signing cancelled", journey.result().getString("message"))
    }

    @Test
    fun otpModeHasNoEsignBridge() {
        val journey = Journey(Journey.config(TorvenorServiceMode.OTP))
        // In OTP mode only the eSign bridge is left out; the UPI and state bridges are still
        // added.
        assertNull(journey.shadowWebView.getJavascriptInterface("androidEsignListener"))
        assertNotNull(journey.shadowWebView.getJavascriptInterface("androidListener"))
        assertNotNull(journey.shadowWebView.getJavascriptInterface("androidStateChangeListener"))
    }

    /** Takes a FACE journey without the RD Service through the download prompt to the install wait. */
    private fun Journey.waitForRdInstall(): Dialog {
        // With no RD service resolvable, the fragment shows a download prompt instead of launching
        // the ESP, which is what the null check below asserts.
        esignListener().startEsign("<Esign/>", "DOC-1", null, "uid-1", null, null)
        idle()
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        val download = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            activity.getString(R.string.rd_service_msg_prod),
            download.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        // Accepting the prompt opens the store page for the face RD service package.
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=in.gov.uidai.facerd", shadowOf(activity).nextStartedActivityForResult.intent.dataString)
        // The dialog showing now is the install wait, which replaces the download prompt.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    /**
     * Once an intent for the package resolves, the journey treats the RD service as installed.
     */
    private fun Journey.installRdService() = shadowOf(activity.packageManager).addResolveInfoForIntent(
        Intent().setPackage("in.gov.uidai.facerd"),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "in.gov.uidai.facerd"; name = "Capture" } }
    )

    /** The wait polls on a background thread; a slow first class load can take seconds here. */
    private fun Journey.idleUntil(done: () -> Boolean) {
        // The loop runs at most 600 rounds of 50 ms, about 30 seconds, and then returns without
        // failing, leaving the assertions after it to report a timeout.
        for (i in 0 until 600) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun faceWithoutTheRdServiceAsksForItThenSignsOnceItIsInstalled() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FACE, TorvenorEnvironment.PRODUCTION))
        val waiting = journey.waitForRdInstall()
        // Back from the store twice before the install, then once after it.
        repeat(2) { journey.controller.pause().resume().postResume() }
        // The install comes only after two returns from the store, and neither of those returns
        // may launch anything.
        journey.installRdService()
        // This return finds the RD service installed, so the wait can end.
        journey.controller.pause().resume().postResume()
        // Every poll gets its turn before the main thread runs again.
        Thread.sleep(4000)
        // Polling continues until the install wait dialog has closed.
        journey.idleUntil { !waiting.isShowing }
        journey.idle()

        // Drains every remaining launch; the store intent was already taken in waitForRdInstall,
        // so only launches after it are left.
        val launched = generateSequence { shadowOf(journey.activity).nextStartedActivityForResult?.intent }.toList()
        // There must be exactly one ESP launch: the two earlier returns started nothing, and
        // signing did not start twice.
        assertEquals(listOf(NsdlEsignActivity::class.java.name), launched.map { it.component!!.className })
    }

    @Test
    fun anEspAppMissingAfterTheInstallWaitIsToldAndCloses() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FACE, TorvenorEnvironment.PRODUCTION))
        journey.waitForRdInstall()
        // With checkActivities on, starting a component that does not resolve throws, so removing
        // the ESP activity makes the ESP app count as missing.
        shadowOf(journey.activity.application).checkActivities(true)
        shadowOf(journey.activity.packageManager).removeActivity(ComponentName(journey.activity, NsdlEsignActivity::class.java))
        journey.installRdService()
        journey.controller.pause().resume().postResume()
        journey.idleUntil { journey.activity.isFinishing }

        // 1002 is ESP_APP_NOT_INSTALLED's code, and its message is shown as a toast.
        assertEquals(1002, journey.result().getInt("response_code"))
        assertEquals(TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message, ShadowToast.getTextOfLatestToast())
    }

    /**
     * Installs a package with versionName 1.2, version code 12 and the given label, then makes it
     * resolve each given intent.
     */
    private fun Journey.installUpiApp(packageName: String, label: String, vararg intents: Intent) {
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "1.2"
            longVersionCode = 12
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        intents.forEach {
            pm.addResolveInfoForIntent(it, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Pay" }
            })
        }
    }

    @Test
    fun resolveUpiAppsListsEachInstalledUpiAppOnceAsJson() {
        val journey = Journey(Journey.config(TorvenorServiceMode.OTP))
        val url = "upi://mandate?pa=merchant@bank&am=100"
        val generic = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // PhonePe resolves both the generic VIEW intent and one aimed at its package, while Paytm
        // resolves only its own, yet the list below has two entries.
        journey.installUpiApp("com.phonepe.app", "PhonePe", generic, Intent(generic).setPackage("com.phonepe.app"))
        journey.installUpiApp("net.one97.paytm", "Paytm", Intent(generic).setPackage("net.one97.paytm"))

        val apps = JSONArray(journey.androidListener().resolveUpiApps(url))
        assertEquals(2, apps.length())
        // The order is not asserted, so the PhonePe entry is picked out by its package name.
        val phonePe = (0 until 2).map { apps.getJSONObject(it) }.single { it.getString("packageName") == "com.phonepe.app" }
        assertEquals("PhonePe", phonePe.getString("appName"))
        assertEquals("1.2", phonePe.getString("versionName"))
        assertEquals(12L, phonePe.getLong("versionCode"))
    }

    @Test
    fun launchUpiIntentReportsTheAppsAnswerOrThatNoAppHandlesIt() {
        val journey = Journey(Journey.config(TorvenorServiceMode.OTP))
        val url = "upi://mandate?pa=merchant@bank&am=100"
        journey.installUpiApp("com.phonepe.app", "PhonePe", Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.phonepe.app"))
        // Launches for PhonePe, hands back the given response with RESULT_OK, and reads the JSON
        // that the fragment passes to getUpiFailureFromMobileSDK.
        fun answer(response: String): JSONObject {
            journey.androidListener().launchUpiIntent("com.phonepe.app", url)
            val launched = shadowOf(journey.activity).nextStartedActivityForResult.intent
            assertEquals("com.phonepe.app", launched.`package`)
            shadowOf(journey.activity).receiveResult(launched, Activity.RESULT_OK, Intent().putExtra("response", response))
            journey.idle()
            return JSONObject(journey.shadowWebView.lastLoadedUrl.removePrefix("javascript:getUpiFailureFromMobileSDK(").removeSuffix(")"))
        }

        // Status is matched without regard to case, so "success" gives 1103 with status true.
        val success = answer("txnId=T1&responseCode=00&Status=success&txnRef=R1")
        assertEquals(1103, success.getInt("statusCode"))
        assertTrue(success.getBoolean("status"))
        // Both FAILURE and a response with no Status at all give 1104.
        assertEquals(1104, answer("txnId=T2&responseCode=ZD&Status=FAILURE&txnRef=R2").getInt("statusCode"))
        assertEquals(1104, answer("responseCode=00").getInt("statusCode"))

        // Paytm is not installed in this journey, so nothing takes the intent: 1101 goes to the
        // page and a toast is shown.
        journey.androidListener().launchUpiIntent("net.one97.paytm", url)
        journey.idle()
        assertTrue(journey.shadowWebView.lastLoadedUrl.contains("\"statusCode\":1101"))
        assertEquals("UPI app not install in phone", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onFailureClosesWith1001OrWithMinus1000GivenAnIdInfoSignature() {
        val failed = Journey(Journey.config(TorvenorServiceMode.FP))
        // Without an idInfoSignature the journey closes as an error, with 1001 in both
        // response_code and error_code and the page URL as failing_url.
        failed.esignListener().onFailure("Aadhaar number not linked", null)
        assertEquals(1001, failed.result().getInt("response_code"))
        assertEquals(1001, failed.result().getInt("error_code"))
        assertEquals("Aadhaar number not linked", failed.result().getString("message"))
        assertTrue(failed.result().getString("failing_url")!!.contains("/#/gateway/login/DOC-1/"))

        val cancelled = Journey(Journey.config(TorvenorServiceMode.FP))
        // Given an idInfoSignature, the same call closes as a cancel with -1000.
        cancelled.esignListener().onFailure("Consent withdrawn", "signature")
        assertEquals(-1000, cancelled.result().getInt("response_code"))
    }

    @Test
    fun closeWithAJsonMessageReportsSuccessAndCarriesTheLastScreen() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FP))
        val state = journey.shadowWebView.getJavascriptInterface("androidStateChangeListener") as StateChangeListener
        // The screen is recorded through the state bridge first, so the result can carry it.
        state.onStateChange("{\"screen\":\"consent\",\"at\":1}")
        // An onFailure message that is JSON is read as success, and its npci_txn_id is copied into
        // the result.
        journey.esignListener().onFailure("{\"npci_txn_id\":\"NPCI-77\",\"message\":\"done\"}", null)

        val result = journey.result()
        assertEquals("Authentication Success", result.getString("message"))
        assertEquals("NPCI-77", result.getString("npci_txn_id"))
        assertEquals("consent", result.getString("screen_name"))
        // The EsignState itself travels in the result as a Serializable under esign_state.
        @Suppress("DEPRECATION")
        assertEquals("consent", (result.getSerializable("esign_state") as EsignState).lastState!!.screen)
    }
}
