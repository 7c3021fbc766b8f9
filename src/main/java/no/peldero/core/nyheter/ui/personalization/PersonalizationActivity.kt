/*
 * Hosts the personalization screens in one activity. onCreate sets up the toolbar, then reads a
 * Mode from the intent extras under ACTIVITY_MODE and places the matching fragment in
 * R.id.container. The topic modes get PersonalizationFragment and REFERRALS gets
 * InviteFriendsFragment; both receive the activity's extras. NOTIFICATIONS gets
 * NotificationsFragment with no arguments. Back-stack handling is delegated to
 * DefaultBackStackDelegate.
 */
package no.peldero.core.nyheter.ui.personalization

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.ui.AppBaseActivity
import no.peldero.core.nyheter.ui.personalization.notifications.NotificationsFragment
import no.peldero.core.nyheter.ui.referrals.InviteFriendsFragment
import java.util.Locale

class PersonalizationActivity : AppBaseActivity(), BackStackInterface by DefaultBackStackDelegate() {

    /**
     * Stays null when there are no extras or the stored value is not a Mode; then no fragment is
     * shown.
     */
    private var mActivityMode: Mode? = null

    enum class Mode {
        ORGANIZERS, INTERESTS, DISTRICTS, NOTIFICATIONS, ASSOCIATIONS, REFERRALS;

        /**
         * Example: DISTRICTS lowercases to "districts", then its first letter is uppercased to
         * give "Districts". Locale.ROOT keeps the lowercasing independent of the device locale.
         */
        val capitalizedName: String
            get() = toString().toLowerCase(Locale.ROOT)
                .let { Character.toUpperCase(it[0]).toString() + it.substring(1) }
    }

    /**
     * The topic delegates treat ONBOARDING and SECONDARY alike when picking analytics screen
     * names.
     */
    enum class Initiator {
        MENU, FEED, ONBOARDING, SECONDARY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        toolbar.applySafeInsets(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        mActivityMode = intent.extras?.let { extras ->
            extras.getSerializable(ACTIVITY_MODE) as? Mode
        }

        // The when covers every Mode, so each valid mode shows exactly one fragment.
        mActivityMode?.let { mode ->
            when (mode) {
                Mode.NOTIFICATIONS ->
                    this.showNotificationsFragment()
                Mode.ORGANIZERS, Mode.INTERESTS, Mode.DISTRICTS, Mode.ASSOCIATIONS ->
                    this.showPersonalizationFragment()
                Mode.REFERRALS ->
                    this.showInviteFriendsFragment()
            }
        }
    }

    override fun inflateLayout() {
        setContentView(R.layout.personalization_activity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the activity and consumes the event.
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showPersonalizationFragment() {
        val fragment = PersonalizationFragment()
        // Forwards all extras, so the fragment also receives ACTIVITY_MODE.
        fragment.arguments = this.intent.extras
        this.startFragment(fragment)
    }

    private fun showNotificationsFragment() {
        val fragment = NotificationsFragment()
        this.startFragment(fragment)
    }

    private fun showInviteFriendsFragment() {
        val fragment = InviteFriendsFragment()
        fragment.arguments = this.intent.extras
        this.startFragment(fragment)
    }

    private fun startFragment(fragment: Fragment) {
        if (!fragment.isAdded) {
            val transaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
            // commitAllowingStateLoss lets the commit happen even after state was saved.
            // executePendingTransactions then runs it at once, so the fragment is attached before
            // the caller returns.
            transaction.commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating a menu resource, so the options menu is still displayed.
        return true
    }

    companion object {
        const val ACTIVITY_MODE = "ACTIVITY_MODE"
    }
}
