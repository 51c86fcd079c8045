/*
 * Drives the page progress bar from a 0–100 count and tears down loading UI at completion.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View

internal suspend fun WebviewFragment.updateProgress(count: Int) {
    binding?.progressBar?.progress = count
    binding?.progressBar?.visibility = if (count < 100) View.VISIBLE else View.GONE
    // At 100 or more, stops refresh, hides loading views, clears the message and cancels the
    // timeout.
    if (count >= 100) {
        binding?.swipeRefreshContainer?.isRefreshing = false
        binding?.swipeRefreshContainer?.isEnabled = false
        binding?.progressBarLayout?.visibility = View.GONE
        binding?.loadingMsgTxtV?.text = ""
        timeout?.cancel()
    } else {
        binding?.progressBarLayout?.visibility = if (isTorvenorPage()) View.VISIBLE else View.GONE
    }
}
