/*
 * Hands out the ViewModelStore of a lazily resolved owner, so the owner is resolved on first
 * request.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
