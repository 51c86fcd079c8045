/*
 * Reflects the internet observable in the connectivity banner, setting text, color and visibility
 * from the same flag.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import `in`.torvenor.sdk.gateway.R

internal suspend fun WebviewFragment.updateInternetView(sender: Observable) {
    // The cast throws ClassCastException if the sender is not an ObservableBoolean.
    val internet = (sender as ObservableBoolean).get()

    binding?.internetText?.text = getString(if (internet) R.string.back_online else R.string.no_internet_connection)
    binding?.internetView?.setBackgroundColor(
        ContextCompat.getColor(
            requireContext(),
            if (internet) R.color.green else R.color.red
        )
    )
    // Hidden when online; only the offline banner stays visible.
    binding?.internetView?.visibility = if (internet) View.GONE else View.VISIBLE
}
