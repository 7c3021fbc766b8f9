package no.peldero.core.nyheter.ui.community

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import no.peldero.core.R
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.userprofile.UserProfileRepository
import org.koin.android.ext.android.inject

/**
 * A community article (extra TRACKABLE) with a button to follow the association that wrote it
 * (extras ASSOCIATION_ITEM_ID and ASSOCIATION_ITEM_NAME). The button shows only while that
 * association is not followed.
 */
class CommunityActivity : AppWebActivity() {
    private val userProfileRepository: UserProfileRepository by inject()

    private var associationId: Long? = null
    private var associationName: String? = null

    override fun inflateLayout() {
        setContentView(R.layout.community_app_web_activity)
        findViewById<LinearLayout>(R.id.btFollow).setOnClickListener { followAssociation(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readAssociation(intent)
    }

    /**
     * An instance brought to the front shows another article, so its association is read again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readAssociation(intent)
    }

    private fun readAssociation(intent: Intent) {
        // Put as a nullable Long, so it travels as a Serializable.
        associationId = intent.getSerializableExtra("ASSOCIATION_ITEM_ID") as? Long
        associationName = intent.getStringExtra("ASSOCIATION_ITEM_NAME")
        val id = associationId
        findViewById<LinearLayout>(R.id.btFollow).visibility =
            if (id != null && !userProfileRepository.isFollowedAssociation(id)) View.VISIBLE else View.GONE
    }

    private fun followAssociation(view: View) {
        val id = associationId ?: return
        // Hidden before the request starts, so it cannot be tapped again while it runs.
        view.visibility = View.GONE
        lifecycleScope.launch {
            userProfileRepository.followAssociation(id)
            val text = getString(R.string.associations__in_article__button_response, associationName)
            Snackbar.make(view, text, 8000)
                .setAnchorView(findViewById<View>(R.id.snackbar_anchor))
                .setAction(R.string.core__general_action__button_undo) {
                    lifecycleScope.launch {
                        userProfileRepository.unFollowAssociation(id)
                    }
                    view.visibility = View.VISIBLE
                }
                .show()
        }
    }
}
