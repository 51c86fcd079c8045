/*
 * Holds per-flow state shared by the gateway's screens and turns colour resources into hex
 * strings.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import java.util.HashMap

internal open class TorvenorViewModel : ViewModel() {
    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    lateinit var config: TorvenorConfig
    lateinit var identifier: String
    lateinit var documentId: String
    var txnId: String? = null
    var tokenId: String? = null
    var mode: String? = null
    var navigationGraph: Int = 0
    var additionalData: HashMap<String, String>? = null
    /**
     * Data-binding observers are notified when set() is given a new value.
     */
    val currentState = ObservableField<Any>()
    var aarVersion = "4.0.8"

    // Returns the colour resource as a hex string, or a default colour if it cannot be resolved
    fun getColorObject(context: Context, intColor: Int): String {
        // Returned unchanged when getColor throws, for example for an unknown resource id.
        var color = "#3F51B5"
        try {
            // toHexString drops leading zeros and uses lowercase, so 0xFFFF0000 gives "#ffff0000"
            // while 0x0000FF00 gives "#ff00".
            color = "#" + Integer.toHexString(
                ContextCompat.getColor(
                    context,
                    intColor
                )
            )
        } catch (ignored: Exception) {
        }

        return color
    }
}
