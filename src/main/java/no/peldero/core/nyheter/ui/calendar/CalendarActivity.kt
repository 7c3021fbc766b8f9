/*
 * Shows a calendar item's web page together with a button for following the item's organizer.
 * onCreate reads the CalendarItem from the intent and then sets the button's visibility through
 * showFollowButton. The web fragment also calls showFollowButton whenever the page URL changes. A
 * click follows the organizer through the repository inside a coroutine. The snackbar that follows
 * offers an undo, which unfollows the organizer and shows the button again.
 */
package no.peldero.core.nyheter.ui.calendar

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.CalendarItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.FollowableWebView
import no.peldero.core.userprofile.UserProfileRepository
import org.koin.android.ext.android.inject

class CalendarActivity : AppWebActivity(), FollowableWebView {
    private val userProfileRepository: UserProfileRepository by inject()

    /**
     * Null until onCreate reads the "CALENDAR_ITEM" extra. While it is null, the button stays
     * hidden and clicks do nothing.
     */
    private var calendarItem: CalendarItem? = null

    override fun inflateLayout() {
        setContentView(R.layout.calendar_app_web_activity)
        val button = findViewById<LinearLayout>(R.id.btFollow)
        button.setOnClickListener { this.followOrganizer(it) }
    }

    private fun followOrganizer(view: View) {
        val organizerId = calendarItem?.organizerId ?: return
        // Hiding the button before the follow call finishes stops a second tap from starting
        // another follow.
        view.visibility = View.GONE
        lifecycleScope.launch {
            userProfileRepository.followOrganizer(organizerId)
            val text = getString(R.string.associations__in_article__button_response,
                calendarItem!!.organizerName)
            // The snackbar stays for 8000 ms. Undo unfollows the same organizerId in a new
            // coroutine and makes the button visible again.
            Snackbar.make(findViewById(R.id.btFollow), text, 8000)
                .setAnchorView(findViewById<View>(R.id.snackbar_anchor))
                .setAction(R.string.core__general_action__button_undo) {
                    lifecycleScope.launch {
                        userProfileRepository.unFollowOrganizer(organizerId)
                    }
                    view.visibility = View.VISIBLE
                }
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra("CALENDAR_ITEM")) {
            calendarItem =
                intent.getParcelableExtra("CALENDAR_ITEM")
        }
        // This must run after the extra is read, because showFollowButton depends on calendarItem.
        showFollowButton(true)
    }

    override fun initWebFragment() {
        mAppWebFragment = CalendarWebFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.web_fragment, mAppWebFragment)
            .commit()
    }

    override fun showFollowButton(show: Boolean) {
        // The button is hidden first and shown again only when an item exists, show is true and
        // the organizer is not already followed.
        findViewById<LinearLayout>(R.id.btFollow).visibility = View.GONE
        calendarItem?.let {
            if (show && !userProfileRepository.isFollowedOrganizer(it.organizerId)) {
                findViewById<LinearLayout>(R.id.btFollow).visibility = View.VISIBLE
            }
        }
    }
}
