/*
 * Shows the given message in the loading text view, if bound.
 */
package `in`.torvenor.sdk.gateway.ui

internal suspend fun WebviewFragment.updateLoadingMessage(msg: String) {
    binding?.loadingMsgTxtV?.text = msg
}
