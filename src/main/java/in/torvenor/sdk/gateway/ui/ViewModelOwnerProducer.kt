/*
 * Wraps an owner-producing lambda as a class, calling it again on every invoke.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
