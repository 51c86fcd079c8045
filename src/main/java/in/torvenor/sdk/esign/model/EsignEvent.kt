package `in`.torvenor.sdk.esign.model

/**
 * A signing request from the page. One that carries an sdi is a seeding event, reported with the
 * sdi as its document id.
 */
class EsignEvent(
    val xml: String?,
    val docId: String?,
    val sdi: String?,
    val aadhaarId: String?,
    val idinfo: String?,
    val txnId: String?
) {
    /**
     * A null sdi and an empty sdi both mean a plain esign.
     */
    val type: String = if (sdi.isNullOrEmpty()) "esign" else "seed"
}
