/*
 * Reduces a UPI app's response string to SUCCESS or FAILED, going by its Status field alone.
 */
package `in`.torvenor.sdk.esign.upiflow

/**
 * Reads a UPI app's response, "key=value&…" such as
 * txnId=…&responseCode=00&Status=SUCCESS&txnRef=….
 */
object UpiResponseParser {

    enum class SdkTransactionStatus { SUCCESS, FAILED }

    class UpiResponse(val transactionStatus: SdkTransactionStatus)

    fun parse(response: String): UpiResponse {
        /**
         * Pieces without "=" are dropped, and for a repeated key associate keeps the last value.
         * For example, "responseCode=00" has no Status, so status is null and the result is
         * FAILED.
         */
        val fields = response.split("&").filter { it.contains("=") }.associate {
            it.substringBefore("=") to it.substringAfter("=")
        }
        /**
         * Both the key and the value are compared without regard to case, so "status=success"
         * counts as SUCCESS.
         */
        val status = fields.entries.firstOrNull { it.key.equals("Status", ignoreCase = true) }?.value
        return UpiResponse(
            if (status.equals("SUCCESS", ignoreCase = true)) SdkTransactionStatus.SUCCESS else SdkTransactionStatus.FAILED
        )
    }
}
