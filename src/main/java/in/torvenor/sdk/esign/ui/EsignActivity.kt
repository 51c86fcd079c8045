/*
 * Hosts the eSign journey. It copies the launch extras onto the activity-scoped TorvenorViewModel
 * and adds a host fragment, which in turn adds EsignFragment. It then waits for a
 * "torvenor_result" fragment result, returns it to the caller and finishes.
 */
package `in`.torvenor.sdk.esign.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import `in`.torvenor.sdk.esign.R
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel

/**
 * Starts the eSign journey from its Intent: "config" (TorvenorConfig), "document_id",
 * "identifier", and optionally "token_id" and "additional_data" (HashMap<String, String>). It
 * finishes with RESULT_OK and the journey's "torvenor_result" Bundle as its extras.
 */
class EsignActivity : AppCompatActivity() {

    /**
     * Scoped to the activity, so the view model outlives configuration changes; the extras are
     * still read again on every onCreate.
     */
    private val torvenorViewModel: TorvenorViewModel by viewModels()

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the !! below, the cast throws if config, document_id or identifier is
        // missing, so the activity fails at its start rather than partway through the journey.
        torvenorViewModel.config = intent.getSerializableExtra("config") as TorvenorConfig
        torvenorViewModel.documentId = intent.getStringExtra("document_id")!!
        torvenorViewModel.identifier = intent.getStringExtra("identifier")!!
        torvenorViewModel.tokenId = intent.getStringExtra("token_id")
        torvenorViewModel.additionalData = intent.getSerializableExtra("additional_data") as HashMap<String, String>?

        supportFragmentManager.setFragmentResultListener("torvenor_result", this) { _, result ->
            setResult(RESULT_OK, Intent().putExtras(result))
            // The first result delivered ends the journey; the listener is bound to this
            // activity's lifecycle.
            finish()
        }
        // On recreation the fragment manager restores the host fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, EsignHostFragment()).commit()
        }
    }

    /** The parent that EsignFragment's parent-scoped view models live on. */
    class EsignHostFragment : Fragment() {
        /**
         * The container gets the id that the child transaction below targets.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.esign_container }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Adding the child only on a fresh view keeps a single EsignFragment across
            // recreation.
            if (savedInstanceState == null) {
                childFragmentManager.beginTransaction().add(R.id.esign_container, EsignFragment()).commit()
            }
        }
    }
}
