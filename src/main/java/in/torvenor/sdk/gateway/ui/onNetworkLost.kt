package `in`.torvenor.sdk.gateway.ui

import android.view.View
import android.webkit.WebViewClient
import kotlinx.coroutines.delay

/**
 * Handles a lost-network signal after a two-second wait, acting only if the connection is still
 * down.
 */
internal suspend fun WebviewFragment.onNetworkLost() {
    delay(2000)

    if (!isConnected()) { // Double confirmation for network status
        viewModel.internet.set(false)
        binding?.swipeRefreshContainer?.isRefreshing = false
        // The error screen appears only mid-load, and only if not already visible.
        if (viewModel.loading.get() && binding?.errorScreen?.errorScreenMain?.visibility == View.GONE) {
            showWebViewError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED")
        }
        binding?.swipeRefreshContainer?.isEnabled = false
    }
}
