package `in`.torvenor.sdk.gateway.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A fragment whose root view is inflated once and handed back on every later onCreateView, so
 * the WebView and its page survive the view being recreated.
 */
open class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    /**
     * Nothing here sets this flag.
     */
    var hasInitializedRootView = false
    private var rootView: View? = null

    /**
     * layoutId only matters on the first call. Later calls hand back the kept view whatever id
     * they pass.
     */
    fun getPersistentView(inflater: LayoutInflater, container: ViewGroup?, @LayoutRes layoutId: Int): View? {
        val view = rootView ?: inflater.inflate(layoutId, container, false).also { rootView = it }
        // A root kept from an earlier view must leave its old parent before it can be added again.
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }
}
