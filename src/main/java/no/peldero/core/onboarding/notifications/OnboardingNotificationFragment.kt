/*
 * Shows the onboarding page where the user opts in to notifications with a single checkbox, and
 * lets the wizard continue only while that box is checked. A per-fragment NotificationsViewModel,
 * tagged with the onboarding origin, publishes the enabled state through isEnabled; the observer
 * pushes that state into the checkbox. User toggles go back through model.onSwitch. The
 * isViewSettingUp flag keeps the first, programmatic check change from being reported as a user
 * action. initViews runs from onViewCreated, so the observer and listener exist before onStart
 * calls model.onStart.
 */
package no.peldero.core.onboarding.notifications

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.ui.personalization.notifications.NotificationsViewModel
import no.peldero.core.nyheter.ui.personalization.notifications.Origin
import no.peldero.core.onboarding.wizard.WizardModel
import no.peldero.core.userprofile.UserProfileRepository
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class OnboardingNotificationFragment : Fragment() {

    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()
    private val userProfileRepository: UserProfileRepository by inject()
    private val appState: UserProfileStorage by inject()
    private val appConfiguration: AppConfiguration by inject()
    /**
     * Built lazily with an inline factory, because the view model needs constructor arguments from
     * Koin. ViewModelProviders scopes it to this fragment, so configuration changes reuse the same
     * instance instead of calling create again.
     */
    val model: NotificationsViewModel by lazy {
        ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return NotificationsViewModel(
                        Origin.Onboarding,
                        analyticsTrackerManager,
                        userProfileRepository,
                        appState,
                        appConfiguration.beaconConfiguration
                    ) as T
                }
            })
            .get(NotificationsViewModel::class.java)
    }
    /**
     * Shared with the hosting activity through Koin, so the wizard sees the proceed and
     * cannot-proceed signals sent from this page.
     */
    private val wizardModel: WizardModel by sharedViewModel()

    /**
     * Stays true until the first checked state from the view model has been applied, then stays
     * false for the rest of the fragment's life.
     */
    private var isViewSettingUp: Boolean = true

    /**
     * Runs for both user taps and the observer's isChecked assignment. The flag keeps onSwitch out
     * of the first programmatic change. Every change still updates the wizard gate and the
     * styling.
     */
    private var onCheckedChangeListener: (buttonView: CompoundButton, isChecked: Boolean) -> Unit =
        { _, isChecked ->
            if (!isViewSettingUp) {
                model.onSwitch(isChecked)
            }
            if (isChecked) {
                wizardModel.notifyAbleToProceed()
            } else {
                wizardModel.notifyUnableToProceed()
            }
            updateCheckBoxAppearance()
            isViewSettingUp = false
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.onboarding_notifications_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        model.onStart()
    }

    private fun initViews() {
        // The observer copies the view model's state into the checkbox and updates the wizard
        // gate. It also clears the setup flag, because assigning an unchanged isChecked does not
        // fire the change listener.
        model.isEnabled.observe(viewLifecycleOwner) { enabled ->
            requireView().findViewById<CheckBox>(R.id.receiveCheckBox).apply {
                isChecked = enabled
                updateCheckBoxAppearance()
                if (isChecked) {
                    wizardModel.notifyAbleToProceed()
                } else {
                    wizardModel.notifyUnableToProceed()
                }
                isViewSettingUp = false
            }
        }
        // LiveData only delivers once the view lifecycle is started, so this listener is attached
        // before the observer first sets the checkbox.
        requireView().findViewById<CheckBox>(R.id.receiveCheckBox)
            .setOnCheckedChangeListener(onCheckedChangeListener)
        requireView().findViewById<TextView>(R.id.titleTextView).apply {
            text = Html.fromHtml(getString(R.string.notifications__onboarding_page__title))
        }
        requireView().findViewById<TextView>(R.id.subtitleTextView).apply {
            val html = Html.fromHtml(getString(R.string.notifications__onboarding_page__description))
            val spannable = SpannableString(html)

            // Replace the default bullets from the HTML with custom-sized black ones
            val spans = spannable.getSpans(0, spannable.length, BulletSpan::class.java)
            for (span in spans) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.removeSpan(span)
                spannable.setSpan(
                    BulletPointSpan(
                        (8 * requireContext().resources.displayMetrics.density).toInt(),
                        (3 * requireContext().resources.displayMetrics.density).toInt(),
                        Color.BLACK
                    ),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            text = spannable
        }
        // Pads the root on top and bottom so the content stays clear of system bars and cutouts.
        requireView().findViewById<View>(R.id.root).applySafeInsets(top = true, bottom = true)
    }

    /**
     * Derives every visual property from the checkbox's current checked state. Checked gives the
     * "on" text in black, start alignment, 8dp left padding and a checkmark icon. Unchecked gives
     * the "off" text in white, centred, with 24dp left padding and no button drawable. Only the
     * left padding changes; at density 3.0 it is 24 or 72 pixels.
     */
    private fun updateCheckBoxAppearance() {
        requireView().findViewById<CheckBox>(R.id.receiveCheckBox).apply {
            setText(
                if (isChecked) {
                    R.string.notifications__onboarding_page__button_on
                } else {
                    R.string.notifications__onboarding_page__button_off
                }
            )
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isChecked) {
                        R.color.masterBlack
                    } else {
                        R.color.pureWhite
                    }
                )
            )
            gravity = if (isChecked) {
                Gravity.START or Gravity.CENTER_VERTICAL
            } else {
                Gravity.CENTER
            }
            setPadding(
                ((if (isChecked) 8 else 24) * context.resources.displayMetrics.density).toInt(),
                paddingTop,
                paddingRight,
                paddingBottom
            )
            setButtonDrawable(
                if (isChecked) {
                    context.getDrawable(
                        R.drawable.ic_checkmark_in_circle_checked
                    )
                } else {
                    null
                }
            )
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle state; everything comes from the
         * view models.
         */
        fun newInstance(): OnboardingNotificationFragment {
            return OnboardingNotificationFragment()
        }
    }
}
