/*
 * Shows or hides the progress bar layout to match a loading ObservableBoolean; other Observable
 * types make the cast throw.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean

internal suspend fun WebviewFragment.updateProgressBarLayout(sender: Observable) {
    val loading = (sender as ObservableBoolean).get()

    binding?.progressBarLayout?.visibility = if (loading) View.VISIBLE else View.GONE
}
