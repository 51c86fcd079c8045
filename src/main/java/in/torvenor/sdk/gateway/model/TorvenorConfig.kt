package `in`.torvenor.sdk.gateway.model

import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import java.io.Serializable

/**
 * What the host app sets for a journey. Theme colours are colour resource ids, 0 when unset; a
 * positive id wins over the hex value.
 */
data class TorvenorConfig(
    var environment: TorvenorEnvironment,
    var serviceMode: TorvenorServiceMode,
    var logo: String? = null,
    var theme: Theme? = null,
    var otherParams: OtherParams? = null,
) : Serializable {

    /**
     * Every nested type must be Serializable too, or writing the config into an Intent extra fails
     * at runtime.
     */
    data class Theme(
        var primaryColor: Int = 0,
        var secondaryColor: Int = 0,
        var primaryColorHex: String? = null,
        var secondaryColorHex: String? = null,
        var fontFamily: String? = null,
        var fontUrl: String? = null,
        var fontFormat: String? = null,
    ) : Serializable

    data class OtherParams(var whitelabelType: String? = null) : Serializable
}
