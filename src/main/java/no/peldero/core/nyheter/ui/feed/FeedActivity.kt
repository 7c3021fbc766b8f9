/*
 * Shows a single FeedFragment under a back-arrow toolbar and hands the launching intent's extras
 * to that fragment. onCreate attaches the fragment synchronously, then sets up the toolbar and
 * hides its action menus. The navigation icon and the home menu item both go to onBackPressed.
 * When this activity is the task root, back restarts MainActivity instead of leaving the app.
 */
package no.peldero.core.nyheter.ui.feed

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.feed.FeedFragment
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.ui.AppBaseActivity
import no.peldero.core.nyheter.ui.MainActivity

class FeedActivity :
    AppBaseActivity(),
    BackStackInterface by DefaultBackStackDelegate() {
    lateinit var feedFragment: FeedFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedFragment = FeedFragment()
        feedFragment.updateArgs(intent.extras)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.feed_fragment, feedFragment)
            .commit()
        // Runs the replace at once, so the fragment is attached before onCreate continues.
        supportFragmentManager.executePendingTransactions()
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        toolbar.findViewById<View>(R.id.tvToolbarTitle).setPadding(0, 0, 0, 0)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.applySafeInsets(true)
        // Only direct toolbar children are checked, so any ActionMenuView directly under the
        // toolbar is hidden.
        toolbar
            .children
            .filterIsInstance<ActionMenuView>().forEach { it.visibility = View.GONE }
        setHomeIcon(R.drawable.ic_arrow_back)
    }

    override fun inflateLayout() {
        setContentView(R.layout.feed_activity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the home item through the same back handling as the navigation listener.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // With no activity below, plain back would close the app, so the whole task is replaced by
        // a new one starting at MainActivity.
        if (isTaskRoot) {
            finish()
            Intent(
                this, MainActivity::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } else {
            super.onBackPressed()
        }
    }
}
