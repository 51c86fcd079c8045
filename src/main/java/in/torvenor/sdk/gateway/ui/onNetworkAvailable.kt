/*
 * Handles regained connectivity: clears the error screen and marks the view model online.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View

internal suspend fun WebviewFragment.onNetworkAvailable() {
    if (binding?.errorScreen?.errorScreenMain?.visibility == View.VISIBLE) {
        viewModel.url.set("about:blank")
        binding?.webView?.visibility = View.VISIBLE
        binding?.errorScreen?.errorScreenMain?.visibility = View.GONE
    }
    viewModel.internet.set(true)
    // Pull-to-refresh stays enabled only while the web view layout is absent or empty.
    binding?.swipeRefreshContainer?.isEnabled = binding?.webViewLayout == null || binding!!.webViewLayout.childCount == 0
}
