/*
 * Builds a settings screen that lists a Bluetooth beacon toggle, a privacy dashboard link and a
 * privacy policies link, separated by splitter rows in a RecyclerView. onCreate sets up the
 * toolbar and recycler once. onStart rebuilds the whole list each time, so the toggle shows the
 * current beacon and location-permission state. When permissions are held, the toggle starts or
 * stops the beacon service directly; otherwise switching it on asks for them. Permission outcomes
 * arrive through onPermissionResult or the app-settings callback. On a grant, both force the
 * switch on and start the service, and they reach the switch through the last built ToggleItem
 * kept in toggleItem.
 */
package no.peldero.core.userprofile.privacy

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.user_profile_activity.*
import no.peldero.core.LocationPermissionHelper
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.base.EdgeToEdgeActivity
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.BeaconConfiguration
import no.peldero.core.nyheter.core.NyheterCore
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.EventContext
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.PermissionType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.ScreenName
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.inject

class DataCollectionAndPrivacyActivity : EdgeToEdgeActivity(R.layout.user_profile_activity) {

    /**
     * Replaced by toggleItem() on every onStart and null before the first build; while null,
     * permission callbacks still start the service but leave the UI untouched.
     */
    var toggleItem: ToggleItem? = null

    private val adapter: GroupAdapter<GroupieViewHolder> = GroupAdapter()
    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()
    private val appState: UserProfileStorage by inject()
    private val appConfiguration: AppConfiguration by inject()
    /**
     * Resolved once on first access; a null beaconService makes every beacon call below do nothing
     * and makes the toggle show as off.
     */
    private val beaconConfiguration: BeaconConfiguration by lazy {
        appConfiguration.beaconConfiguration
    }

    /**
     * Callback for the outcome of a permission request. A grant runs configureServices(true,
     * true), which starts the service. A denial only forces the switch off and leaves the service
     * as it was.
     */
    private val onPermissionResult = { result: Boolean ->
        if (result) {
            analyticsTrackerManager.trackPermissionGranted(
                    PermissionType.Location, EventContext.UserProfile)
            toggleItem?.forceSwitchActive()
            configureServices(result, true)
        } else {
            toggleItem?.forceSwitchNotActive()
        }
    }

    private val locationPermissionHelper by lazy {
        LocationPermissionHelper(this, onPermissionResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setTitle(R.string.core__data_collection_and_privacy__screen_title)

        toolbar.applySafeInsets(left = true)
        recycler.applySafeInsets(left = true, top = true, right = true)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // Handles the return from the system app settings screen; the outcome matches
        // onPermissionResult, except that no permission-granted event is tracked.
        locationPermissionHelper.processAppSettingsActivityResult { granted ->
            if (granted) {
                configureServices(granted, true)
                toggleItem?.forceSwitchActive()
            } else {
                toggleItem?.forceSwitchNotActive()
            }
        }

        analyticsTrackerManager.trackScreen(ScreenName.DataPrivacySettings)

        // False when there is no beacon service.
        val hasAllPermissions =
                beaconConfiguration.beaconService?.hasAllPermissions(this@DataCollectionAndPrivacyActivity) ?: false

        // Runs on every onStart, so coming back from settings or a web page refreshes the toggle;
        // updateAsync diffs the new rows against the shown ones.
        adapter.updateAsync(arrayOf(

                toggleItem(hasAllPermissions),
                SplitterItem(),
                getDashboardLinkItem(),
                SplitterItem(),
                getPrivacyPoliciesLinkItem(),
                SplitterItem()
        ).filterNotNull())
    }

    private fun toggleItem(hasAllPermissions: Boolean): GroupieItem {
        val title = getString(R.string.bluetooth__data_collection_and_privacy_page__item_title)
        val description = getString(R.string.bluetooth__data_collection_and_privacy_page__item_subtitle)
        // Both conditions must hold: a started service whose location permission was later revoked
        // still shows as off.
        val isOn: Boolean =
                (beaconConfiguration.beaconService?.isStarted ?: false) && locationPermissionHelper.hasAllPermissions

        // With permissions held, every switch change goes to configureServices(it, false), so
        // switching off stops the service. Without permissions, switching on requests them and
        // switching off does nothing.
        val model = ToggleItem.Model(title, description, isOn, hasAllPermissions) {
            if (locationPermissionHelper.hasAllPermissions) {
                configureServices(it, false)
            } else if (it) {
                locationPermissionHelper.requestPermissions()
            }
        }

        // Kept so the permission callbacks update this exact row instead of a stale one from an
        // earlier onStart.
        return ToggleItem(model).also { toggleItem = it }
    }

    /**
     * The click does nothing when the beacon service or its dashboardUrl is null.
     */
    private fun getDashboardLinkItem(): RedirectItem {
        return RedirectItem(
            RedirectItem.Model(
                title = getString(R.string.core__data_collection_and_privacy__item_privacy_dashboard_title),
                subtitle = null,
                onClick = {
                    beaconConfiguration.beaconService?.dashboardUrl?.let {
                        trackPrivacyDashboardOpenedHelper(it)
                    }
                }
            )
        )
    }

    private fun getPrivacyPoliciesLinkItem(): RedirectItem {
        return RedirectItem(
            RedirectItem.Model(
                title = getString(R.string.core__data_collection_and_privacy__item_privacy_policies),
                subtitle = null,
                onClick = {
                    val url =
                        getString(R.string.core__data_collection_and_privacy__item_privacy_policies_url)

                    analyticsTrackerManager.trackPrivacyPoliciesOpened()
                    AppWebActivity.open(this, url)
                }
            )
        )
    }

    private fun trackPrivacyDashboardOpenedHelper(dashboardUrl: String) {
        analyticsTrackerManager.trackPrivacyDashboardOpened()
        AppWebActivity.open(this@DataCollectionAndPrivacyActivity, dashboardUrl)
    }

    /**
     * The messaging id is refreshed first: the device id when push notifications are enabled,
     * otherwise null. After that, checked=true starts the service. checked=false stops it only
     * when permissionResult is false, so calls from the permission flow never stop it;
     * configureServices(false, true) just updates the id.
     */
    private fun configureServices(checked: Boolean, permissionResult: Boolean) {
        @Suppress("KotlinConstantConditions")
        beaconConfiguration.beaconService?.setMessagingId(if (appState.userProfile.pushNotificationsEnabled) {
            NyheterCore.getDeviceId()
        } else {
            null
        })

        if (checked) {
            analyticsTrackerManager.trackBluetoothServicesEnabled()
            beaconConfiguration.beaconService?.start()
        } else if (!permissionResult) {
            analyticsTrackerManager.trackBluetoothServicesDisabled()
            beaconConfiguration.beaconService?.stop()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code on so the helper can match it and call onPermissionResult.
        locationPermissionHelper.processRequestPermissionResult(requestCode)
    }

}
