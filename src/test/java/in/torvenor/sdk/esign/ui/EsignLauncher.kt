package `in`.torvenor.sdk.esign.ui

import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts EsignActivity here, with no device, and prints what its WebView loaded. Surefire runs it
 * only when asked: mvn test -Dtest=EsignLauncher -Ddocument.id=… -Didentifier=…
 * -Denvironment=SANDBOX -Dservice.mode=FP
 */
@RunWith(RobolectricTestRunner::class)
class EsignLauncher {

    /**
     * Asserts nothing; it only prints, so it passes whatever loads.
     */
    @Test
    fun start() {
        // An unknown name makes valueOf throw, failing the run before the activity starts.
        val config = TorvenorConfig(
            TorvenorEnvironment.valueOf(System.getProperty("environment", "SANDBOX")),
            TorvenorServiceMode.valueOf(System.getProperty("service.mode", "FP"))
        )
        val journey = Journey(config) {
            // These replace Journey's default extras, because its block is applied after them.
            putExtra("document_id", System.getProperty("document.id", "DOC-1"))
            putExtra("identifier", System.getProperty("identifier", "user@example.com"))
        }
        println("Loaded URL: ${journey.shadowWebView.lastLoadedUrl}")
        // Keeps only the bridges the WebView actually registered.
        val bridges = journey.viewModel.jsInterfaces.map { it.name }
            .filter { journey.shadowWebView.getJavascriptInterface(it) != null }
        println("JavaScript bridges: ${bridges.joinToString()}")
    }
}
