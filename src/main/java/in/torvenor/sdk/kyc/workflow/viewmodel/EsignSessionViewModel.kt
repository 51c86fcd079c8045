/*
 * Holds the current signing request, whether an RD service install is being waited on, and the
 * last screen state. These are plain mutable fields with no observers.
 */
package `in`.torvenor.sdk.kyc.workflow.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import `in`.torvenor.sdk.esign.model.EsignEvent
import `in`.torvenor.sdk.esign.model.EsignState

/** The eSign session's state, kept by the parent fragment across the child's recreation. */
class EsignSessionViewModel : ViewModel() {
    companion object {
        /**
         * The factory reads nothing from CreationExtras; each call makes a new instance, which the
         * owning ViewModelStore then keeps.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return EsignSessionViewModel() as T
            }
        }
    }

    var esignEvent: EsignEvent? = null
    var rdInstallPending: Boolean = false
    var esignState: EsignState? = null
}
