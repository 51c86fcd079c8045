/*
 * Supplies the CreationExtras for ViewModel creation, choosing them again on every invoke from an
 * explicit producer, the owner's defaults or empty extras.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
): () -> CreationExtras {
    // Explicit extras first, then the owner's defaults, then empty extras
    override fun invoke(): CreationExtras {
        // The owner is only resolved when extrasProducer is null, because a non-null producer's
        // result is returned directly.
        return extrasProducer?.invoke()
            ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
