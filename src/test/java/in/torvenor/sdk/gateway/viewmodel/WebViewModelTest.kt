/*
 * Checks the gateway URL that WebViewModel.getUrl builds from a TorvenorViewModel: its path, the
 * query parameters each service mode adds, the theme JSON, and how additionalData overrides
 * built-in parameters. Query values are decoded before they are compared, so each test shows what
 * the page receives. Two smaller tests cover onJsConfirm without a result and getColorObject.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class WebViewModelTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun torvenor(config: TorvenorConfig, additionalData: HashMap<String, String>? = null) =
        TorvenorViewModel().apply {
            this.config = config
            documentId = "DOC-7"
            identifier = "9876543210"
            this.additionalData = additionalData
        }

    /**
     * Splits after the first "?" on "&" and decodes both halves, so it works only because getUrl
     * percent-encodes values; a duplicate key keeps its last value.
     */
    private fun query(url: String): Map<String, String> =
        url.substringAfter("?").split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    @Test
    fun eachModeSendsItsMethodAndIrisItsBioMode() {
        fun params(mode: TorvenorServiceMode) =
            query(WebViewModel().getUrl(torvenor(TorvenorConfig(TorvenorEnvironment.SANDBOX, mode)), context))

        assertFalse(params(TorvenorServiceMode.OTP).containsKey("method"))
        assertEquals("biometric", params(TorvenorServiceMode.FP)["method"])
        assertFalse(params(TorvenorServiceMode.FP).containsKey("bioMode"))
        assertEquals("biometric", params(TorvenorServiceMode.IRIS)["method"])
        assertEquals("iris", params(TorvenorServiceMode.IRIS)["bioMode"])
        assertEquals("face", params(TorvenorServiceMode.FACE)["method"])
        assertEquals("4.0.8", params(TorvenorServiceMode.OTP)["android_sdk_version"])
    }

    @Test
    fun thePathCarriesTheDocumentANewTransactionAndTheIdentifier() {
        val torvenor = torvenor(TorvenorConfig(TorvenorEnvironment.DEVELOPMENT, TorvenorServiceMode.OTP))
        val url = WebViewModel().getUrl(torvenor, context)
        // txnId is read after the first getUrl call and before the second, so it matches the first
        // URL; the second call yields a different URL.
        assertEquals("$DEV_TORVENOR_IN/#/gateway/login/DOC-7/${torvenor.txnId}/9876543210", url.substringBefore("?"))
        assertTrue(WebViewModel().getUrl(torvenor, context) != url)
    }

    @Test
    fun aThemeColourIdWinsOverItsHex() {
        fun json(theme: TorvenorConfig.Theme): JSONObject {
            val config = TorvenorConfig(TorvenorEnvironment.PRODUCTION, TorvenorServiceMode.OTP, theme = theme)
            return JSONObject(query(WebViewModel().getUrl(torvenor(config), context))["theme"]!!)
        }
        val json = json(
            TorvenorConfig.Theme(
                primaryColor = R.color.green, primaryColorHex = "#000000",
                secondaryColorHex = "#111111", fontFamily = "Noto Sans"
            )
        )
        // The resource id is resolved to its colour and written in place of primaryColorHex; the
        // secondary hex goes through as given, and FONT_URL is left out when none is set.
        assertEquals("#2e7d32", json.getString("PRIMARY_COLOR"))
        assertEquals("#111111", json.getString("SECONDARY_COLOR"))
        assertEquals("Noto Sans", json.getString("FONT_FAMILY"))
        assertFalse(json.has("FONT_URL"))
        // A colour whose hex starts with zeros still goes out as six digits.
        assertEquals("#0099cc", json(TorvenorConfig.Theme(primaryColor = android.R.color.holo_blue_dark)).getString("PRIMARY_COLOR"))
    }

    @Test
    fun additionalDataOverridesBuiltInParametersWithDgKeysLosingTheirPrefix() {
        val config = TorvenorConfig(
            TorvenorEnvironment.SANDBOX, TorvenorServiceMode.FP, logo = "https://bank.example/logo.png",
            otherParams = TorvenorConfig.OtherParams("bank")
        )
        // These values hold "?", "&", "#" and a space, so the decoded equality below proves they
        // were encoded. dg_logo replaces the config logo under the key logo, and method replaces
        // the mode's biometric.
        val torvenor = torvenor(config, hashMapOf("dg_logo" to "https://bank.example/alt.png?v=2&s=a b", "method" to "otp"))
        torvenor.tokenId = "tok#1&x=2"
        val params = query(WebViewModel().getUrl(torvenor, context))
        assertEquals("https://bank.example/alt.png?v=2&s=a b", params["logo"])
        assertEquals("tok#1&x=2", params["token_id"])
        assertEquals("otp", params["method"])
        assertEquals("bank", params["whitelabel_type"])
        assertFalse(params.containsKey("dg_logo"))
    }

    @Test
    fun aConfirmWithNoCallbackAttachedIsLeftToTheWebView() {
        // With a null result to answer, the client returns false, so the WebView handles the
        // confirm itself.
        assertFalse(WebViewModel().webChromeClient.get()!!.onJsConfirm(null, DEV_TORVENOR_IN, "Cancel signing?", null))
    }

    @Test
    fun getColorObjectGivesTheColourWithAlphaOrTheDefault() {
        // A colour id gives eight lowercase hex digits including alpha, while id 0 gives the fixed
        // default in the casing shown.
        assertEquals("#ffc62828", TorvenorViewModel().getColorObject(context, R.color.red))
        assertEquals("#3F51B5", TorvenorViewModel().getColorObject(context, 0))
    }
}
