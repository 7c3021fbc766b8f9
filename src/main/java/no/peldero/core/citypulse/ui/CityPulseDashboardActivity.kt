/*
 * Shows a city pulse feed fragment under a toolbar, filling the fragment's arguments from the
 * launching intent's extras. open() starts the activity with a feed name and an optional widget
 * type. onCreate passes these, plus a URL, to CityPulseFeedFragment, then sets the toolbar title
 * and back navigation. Both the navigation click and the home menu item go through onBackPressed,
 * which restarts MainActivity in a cleared task when this activity is the task root.
 */
package no.peldero.core.citypulse.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.ui.AppBaseActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.userprofile.env.EnvironmentRepository
import org.koin.android.ext.android.get

class CityPulseDashboardActivity : AppBaseActivity(),
        BackStackInterface by DefaultBackStackDelegate() {

    override fun inflateLayout() {
        setContentView(R.layout.feed_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a URL extra the dashboard loads the pulse of the configured API endpoint.
        val url = intent.extras?.getString("URL")
            ?: get<EnvironmentRepository>().endpointUrl + "city_pulse/api/v1/pulse"
        val feedName = intent.extras?.getString("FEED_NAME")
        val clickedType = intent.extras?.getString("CITY_PULSE_WIDGET_TYPE")

        supportFragmentManager.beginTransaction().replace(R.id.feed_fragment, CityPulseFeedFragment().apply {
            updateArgs(Bundle().apply {
                putString("CITY_PULSE_WIDGET_TYPE", clickedType)
                putString("FEED_NAME", feedName)
                putString("URL", url)

            })
        }).commit()
        // Runs the replace at once rather than later on the main thread, so the fragment is
        // attached before the toolbar setup below.
        supportFragmentManager.executePendingTransactions()

        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        val toolbarTitle = getToolbar().findViewById<TextView>(R.id.tvToolbarTitle).apply {
            // Converts 56 dp of right padding to pixels; at density 3.0, for example, that is 168
            // px.
            setPadding(0, 0, (56 * context.resources.displayMetrics.density).toInt(), 0)

        }

        getToolbar().applySafeInsets(true)

        getToolbar().setNavigationOnClickListener { onBackPressed() }
        setHomeIcon(R.drawable.ic_arrow_back)
        // Falls back to a shrug text when the intent carries no FEED_NAME extra.
        toolbarTitle.text = intent.extras?.getString("FEED_NAME") ?: "¯\\_(ツ)_/¯"


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // With nothing beneath it in its task, going back would leave the app, so MainActivity is
        // started in a new, cleared task instead.
        if (isTaskRoot) {
            finish()
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        } else {
            super.onBackPressed()
        }
    }


    companion object {


        /**
         * This sets no URL extra, so onCreate falls back to the pulse URL on the configured
         * endpoint. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
         */
        fun open(context: Context, feedName: String, cityPulseWidgetClickedType: String? = null) {
            context.startActivity(Intent(context, CityPulseDashboardActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("FEED_NAME", feedName)
                putExtra("CITY_PULSE_WIDGET_TYPE", cityPulseWidgetClickedType)

            })
        }
    }
}
