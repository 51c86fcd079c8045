package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

class ActivityViewModelFactoryProvider(private val thisActivityViewModels: Fragment) : Function0<ViewModelProvider.Factory> {
    /**
     * Uses the activity's default factory, so activity-scoped ViewModels get the activity's
     * construction rules.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
    }
}
