/*
 * Launches EsignActivity under Robolectric with a config extra and default document and identifier
 * extras, drains the main looper, then reaches the EsignFragment nested in its first fragment,
 * along with that fragment's view model and WebView.
 */
package `in`.torvenor.sdk.esign.ui

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** Starts EsignActivity as a host app would, and reaches into the journey it shows. */
internal class Journey(config: TorvenorConfig, extras: Intent.() -> Unit = {}) {
    // The extras lambda runs after the defaults, so it can replace either one; setup() brings the
    // activity to resumed.
    val controller: ActivityController<EsignActivity> = Robolectric.buildActivity(
        EsignActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EsignActivity::class.java)
            .putExtra("config", config)
            .putExtra("document_id", "DOC-1")
            .putExtra("identifier", "user@example.com")
            .apply(extras)
    ).setup()
    val activity: EsignActivity get() = controller.get()

    // Runs after controller is built and drains work posted during setup, such as fragment
    // commits, before any getter looks for the fragment.
    init {
        idle()
    }

    val fragment: EsignFragment
        get() = activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as EsignFragment
    val viewModel: WebViewModel get() = fragment.viewModel
    val webView: WebView get() = fragment.binding!!.webView
    val shadowWebView: ShadowWebView get() = shadowOf(webView)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        // Takes mode first, unlike the constructor, which takes environment first.
        fun config(
            mode: TorvenorServiceMode = TorvenorServiceMode.FP,
            environment: TorvenorEnvironment = TorvenorEnvironment.SANDBOX
        ) = TorvenorConfig(environment, mode)
    }
}
