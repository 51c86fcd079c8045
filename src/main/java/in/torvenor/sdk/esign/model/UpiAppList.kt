/*
 * Holds the packages of UPI apps that a mandate URL is checked against, and turns resolved apps
 * into the JSON array that the page reads.
 */
package `in`.torvenor.sdk.esign.model

import org.json.JSONArray
import org.json.JSONObject

object UpiAppList {

    /** The UPI apps that a mandate URL is also tried against, by package. */
    fun packageNames(): List<String> = listOf(
        "com.google.android.apps.nbu.paisa.user",
        "com.phonepe.app",
        "net.one97.paytm",
        "in.org.npci.upiapp",
        "in.amazon.mShop.android.shopping",
        "com.whatsapp",
        "com.dreamplug.androidapp",
        "com.sbi.upi",
        "com.csam.icici.bank.imobile",
        "com.axis.mobile"
    )

    /**
     * Writes one object per app in the collection's iteration order, with no de-duplication. A
     * null versionCode makes put remove that key, so that entry has no versionCode field.
     */
    fun formatApps(apps: Collection<AppDetails>): JSONArray {
        val array = JSONArray()
        apps.forEach {
            array.put(
                JSONObject()
                    .put("packageName", it.packageName)
                    .put("appName", it.appName)
                    .put("versionName", it.versionName)
                    .put("versionCode", it.versionCode)
            )
        }
        return array
    }
}
