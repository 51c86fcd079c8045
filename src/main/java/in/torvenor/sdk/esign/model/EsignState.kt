package `in`.torvenor.sdk.esign.model

import java.io.Serializable

/** The last screen-change event that the page reported; it travels in the result Bundle. */
data class EsignState(val lastState: ScreenState?) : Serializable {

    /**
     * Also Serializable, because it is carried inside EsignState in the Bundle.
     */
    data class ScreenState(val screen: String) : Serializable
}
