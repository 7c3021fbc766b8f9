/*
 * Shows a user profile screen: a toolbar with back navigation above a list whose adapter is built
 * from injected dependencies and fed by the view model's userProfile LiveData. The activity is
 * also the AuthView for an optional auth handler. It forwards activity results to that handler and
 * redraws the list on login or logout. It asks for a refresh on configuration and content changes,
 * and tracks a screen view on every start.
 */
package no.peldero.core.userprofile

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.base.EdgeToEdgeActivity
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.analytics.AnalyticsSettings
import no.peldero.core.nyheter.auth.AuthHelper
import no.peldero.core.nyheter.auth.AuthView
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserProfileActivity : EdgeToEdgeActivity(R.layout.user_profile_activity), AuthView {

    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()
    private val appState: UserProfileStorage by inject()
    private val appConfig: AppConfiguration by inject()
    private val analyticsSettings: AnalyticsSettings by inject()
    /**
     * Nullable and lazy, so every use goes through a safe call and the screen still works when no
     * auth handler is configured.
     */
    private val authHandler: AuthHelper? by lazy { appConfig.authConfiguration.authHandler }
    private val model: UserProfileViewModel by viewModel()
    /**
     * Assigned first thing in onCreate, so the observer and the onLogin and onLogout callbacks
     * that use it must only run after that.
     */
    private lateinit var adapter: UserProfileAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = UserProfileAdapter(
                authHandler,
                analyticsTrackerManager,
                appState,
                appConfig.userProfileConfiguration,
                analyticsSettings,
        )

        model.initUserProfile()
        // Registers this activity as the view that receives auth callbacks. onDestroy undoes this.
        authHandler?.init(this)

        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.core__user_profile__screen_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        findViewById<Toolbar>(R.id.toolbar).applySafeInsets(true)
        findViewById<RecyclerView>(R.id.recycler).applySafeInsets(true, true, true)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Tied to this activity's lifecycle. Null emissions are skipped, so the adapter keeps
        // showing its previous list.
        model.userProfile.observe(this) { items ->
            items?.let {
                adapter.data = items
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any Throwable from the refresh is swallowed, leaving the current list on screen.
        try {
            model.refresh()
        } catch (e: Throwable) {
            // Refresh failures are ignored
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()

        try {
            model.refresh()
        } catch (e: Throwable) {
            // Refresh failures are ignored
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that arrive without an Intent are never passed to the auth handler.
        data?.let { authHandler?.handleResult(it, requestCode, resultCode) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts as a plain back press.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onLogin() {
        // Rebinds every row without replacing adapter.data.
        adapter.notifyDataSetChanged()
    }

    override fun onLogout() {
        adapter.notifyDataSetChanged()
    }

    override fun onError(errorMessage: String) {
        // Not much to do
    }

    override fun onSubscriptionChecked() {
        // Do nothing
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this view from the auth handler, pairing with the init call in onCreate.
        authHandler?.onAuthViewDestroyed(this)
    }

    override fun onStart() {
        super.onStart()
        analyticsTrackerManager.trackScreen(AnalyticsConstants.ScreenName.UserProfile)
    }
}
