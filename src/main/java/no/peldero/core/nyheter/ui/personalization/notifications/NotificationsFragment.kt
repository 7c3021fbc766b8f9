/*
 * Shows one switch for the push notification preference, keeps it in step with the view model's
 * isEnabled LiveData and sends user taps back to the model. Setup runs in order: onActivityCreated
 * registers the observer and then the change listener, and onStart asks the model to load the
 * stored value, which the observer writes into the switch. The listener and the observer share the
 * isViewSettingUp flag. Only real taps call onSwitch and show a snackbar, and its Undo action
 * sends the opposite value.
 */
package no.peldero.core.nyheter.ui.personalization.notifications

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import org.koin.android.ext.android.getKoin

import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.userprofile.UserProfileRepository
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class NotificationsFragment : Fragment(R.layout.notification_settings_fragment) {

    //region - Properties -//
    private val analyticsTrackerManager: AnalyticsTrackerManager by lazy {
        getKoin().get(AnalyticsTrackerManager::class, null, null)
    }
    private val userProfileRepository: UserProfileRepository by lazy {
        getKoin().get(UserProfileRepository::class, null, null)
    }

    private val appState: UserProfileStorage by lazy {
        getKoin().get(UserProfileStorage::class, null, null)
    }

    private val appConfiguration: AppConfiguration by lazy {
        getKoin().get(AppConfiguration::class, null, null)
    }

    /**
     * The factory builds the model with the Profile origin. ViewModelProviders returns the
     * instance already kept for this fragment if there is one, so the factory runs only when none
     * exists.
     */
    val model: NotificationsViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NotificationsViewModel(Origin.Profile,
                    analyticsTrackerManager,
                    userProfileRepository,
                    appState,
                    appConfiguration.beaconConfiguration) as T
        }).get(NotificationsViewModel::class.java)
    }
    /**
     * Starts true, so the first change event after the fragment is created is skipped even if it
     * reaches the listener before the observer has run.
     */
    private var isViewSettingUp = true
    /**
     * Only user toggles reach the model and show a snackbar. The flag is cleared after any call;
     * the observer sets it again around each value it posts, so those changes are skipped too.
     */
    private var onCheckedChangeListener: (buttonView: CompoundButton, isChecked: Boolean) -> Unit = { buttonView, isChecked ->
        if (!isViewSettingUp) {
            model.onSwitch(isChecked)
            showSnack(isChecked)
        }
        isViewSettingUp = false
    }
    //endregion

    //region - Methods -//
    //region - Overriding Methods -//
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        model.onStart()
    }

    //endregion

    //region - Private Methods -//
    private fun showSnack(isChecked: Boolean) {
        // For example, turning the switch on passes "ON" into the toggle response string, and
        // turning it off passes "OFF".
        val text = if (isChecked) getString(R.string.notifications__user_profile_page__toggle_response, "ON") else
            getString(R.string.notifications__user_profile_page__toggle_response, "OFF")

        // If the view is already gone, no snackbar appears, although the model has already been
        // sent the new value.
        view?.let {
            Snackbar.make(it, text, Snackbar.LENGTH_LONG)
                .setAction(R.string.core__general_action__button_undo) {
                    revertChanges(isChecked)
                }
                .show()
        }
    }

    private fun revertChanges(isChecked: Boolean) {
        // The listener is detached while the opposite value goes to the model. The model posts
        // that value to isEnabled, and the observer then moves the switch under the flag guard. So
        // Undo neither reaches the model twice nor opens a second snackbar.
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitchBox)!!.setOnCheckedChangeListener(null)
        model.onSwitch(!isChecked)
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitchBox)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChangeListener(buttonView, isChecked)
        }
    }

    private fun initViews() {
        activity?.setTitle(R.string.notifications)
        view?.findViewById<View>(R.id.rootLayout)!!.applySafeInsets(top = true, right = true)
        // Adding observers
        model.isEnabled.observe(viewLifecycleOwner, Observer {
            // A value the model posts (after a toggle or an Undo) is not a user tap either.
            isViewSettingUp = true
            view?.findViewById<SwitchCompat>(R.id.notificationsSwitchBox)!!.isChecked = it
            isViewSettingUp = false
        })
        // The lambda forwards to the onCheckedChangeListener property, so each tap reads the
        // current flag at the moment it fires.
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitchBox)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChangeListener(buttonView, isChecked)
        }
    }
    //endregion

    //endregion
}
