/*
 * Parses each state event from the page as JSON and stores its screen on the shared session view
 * model, replacing the earlier state.
 */
package `in`.torvenor.sdk.esign.interfaces

import android.webkit.JavascriptInterface
import `in`.torvenor.sdk.esign.model.EsignState
import `in`.torvenor.sdk.kyc.workflow.viewmodel.EsignSessionViewModel
import org.json.JSONObject

/** The page's androidStateChangeListener: records each screen change on the session. */
class StateChangeListener(private val esignViewModel: EsignSessionViewModel) {

    @JavascriptInterface
    fun onStateChange(event: String) {
        // A missing screen key is not an error, but text that is not a JSON object makes the
        // constructor throw JSONException.
        val screen = JSONObject(event).optString("screen")
        esignViewModel.esignState = EsignState(EsignState.ScreenState(screen))
    }
}
