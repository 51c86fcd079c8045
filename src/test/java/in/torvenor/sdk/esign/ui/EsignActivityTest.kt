/*
 * Starts a FACE journey in PRODUCTION under Robolectric and checks the URL that the WebView
 * loaded.
 */
package `in`.torvenor.sdk.esign.ui

import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.viewmodel.APP_TORVENOR_IN
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EsignActivityTest {

    @Test
    fun startingWithAConfigLoadsTheGatewayUrlOfItsEnvironment() {
        val journey = Journey(Journey.config(TorvenorServiceMode.FACE, TorvenorEnvironment.PRODUCTION))

        val url = journey.shadowWebView.lastLoadedUrl
        assertTrue(url, url.startsWith("$APP_TORVENOR_IN/#/gateway/login/DOC-1/"))
        assertTrue(url, url.contains("/user@example.com?"))
        assertTrue(url, url.contains("method=face"))
    }
}
