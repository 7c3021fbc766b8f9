/*
 * Turns a list of UserProfileItemModel entries into the rows of the profile screen. Each entry's
 * subtype is mapped to an integer view type in getItemViewType. onCreateViewHolder turns that
 * integer into a matching holder, and onBindViewHolder passes the entry to that holder's bind.
 * Holders set their click listeners once at creation and read the latest bound model when clicked,
 * because RecyclerView reuses holders across positions. Clicks lead out to other activities, a
 * custom tab, the auth helper or the analytics settings, which the adapter passes into the holders
 * that need them.
 */
package no.peldero.core.userprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.AppReviewHelper
import no.peldero.core.R
import no.peldero.core.configuration.UserProfileConfiguration
import no.peldero.core.nyheter.adapters.holders.inflate
import no.peldero.core.nyheter.analytics.AnalyticsSettings
import no.peldero.core.nyheter.auth.AuthHelper
import no.peldero.core.nyheter.helpers.AppAuthState
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.setText
import no.peldero.core.userprofile.privacy.DataCollectionAndPrivacyActivity
import no.peldero.nyheter.BuildConfig
import no.peldero.nyheter.core.analytics.AnalyticsConfig
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

/**
 * The constructor dependencies are handed to the holders that use them: the nested holders get
 * them as arguments, and the inner holders read authHandler and appState through the adapter
 * instance. A null authHandler turns login and logout into no-ops.
 */
class UserProfileAdapter(
    val authHandler: AuthHelper?,
    val analyticsTrackerManager: AnalyticsTrackerManager,
    val appState: UserProfileStorage,
    val userProfileConfiguration: UserProfileConfiguration,
    val analyticsSettings: AnalyticsSettings
) : RecyclerView.Adapter<UserProfileAdapter.UserProfileItemViewHolder>() {
    /**
     * The integer codes are RecyclerView view types and must stay distinct; SCREEN is the screen
     * name given to login.
     */
    companion object {
        const val SCREEN = "Profile View"
        const val HEADER = 1
        const val ITEM = 2
        const val SPLITTER = 3
        const val ACTION = 4
        const val USERNAME = 5
        const val CALL_TO_ACTION = 7
        const val VERSION = 8
        const val ANALYTICS = 9
        const val DATA_COLLECTION_AND_PRIVACY = 10
        const val RATE_THIS_APP = 11
        const val CRASH_THIS_APP = 13
    }

    /**
     * Only assigning a new list refreshes the rows, because notifyDataSetChanged runs in the
     * setter; changing a list in place after assigning it does not notify the view.
     */
    var data: List<UserProfileItemModel> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each subclass inflates its own layout into the parent and casts the model in bind to the
     * subtype it expects. getItemViewType and onCreateViewHolder must therefore agree, or bind
     * throws ClassCastException.
     */
    abstract class UserProfileItemViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int) : RecyclerView.ViewHolder(inflate(parent, layoutRes)) {
        abstract fun bind(itemData: UserProfileItemModel)
    }

    private class HeaderHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_header) {
        override fun bind(itemData: UserProfileItemModel) {
            val view = itemView.findViewById<TextView>(R.id.label)
            val header = itemData as UserProfileItemModel.Header
            view.setText(header.titleRes)
            // The divider under the header is removed from layout entirely unless hasSplitter is
            // set.
            itemView.findViewById<View>(R.id.splitter).visibility = if (header.hasSplitter) View.VISIBLE else View.GONE
        }
    }

    /**
     * The layout is static, so there is nothing to bind.
     */
    private class SplitterHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_splitter) {
        override fun bind(itemData: UserProfileItemModel) {
        }
    }

    private class ItemHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_item) {
        /**
         * Set on every bind and read only when clicked, so a tap opens the mode of whatever row
         * this holder currently shows.
         */
        lateinit var itemData: UserProfileItemModel.Personalization

        init {
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, PersonalizationActivity::class.java)
                intent.putExtra("ACTIVITY_MODE", itemData.personalizationType)
                intent.putExtra("INITIATOR", PersonalizationActivity.Initiator.MENU)
                intent.putExtra("FEED_NAME", "Profile menu")
                // With SINGLE_TOP, a PersonalizationActivity already on top receives this intent
                // instead of a second copy being started.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.let(itemView.context::startActivity)
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
            val personalization = itemData as UserProfileItemModel.Personalization
            this.itemData = personalization
            // REFERRALS has no title or subtitle resource here and yields null; what the TextView
            // then shows depends on the setText extension.
            val title = when (personalization.personalizationType) {
                PersonalizationActivity.Mode.INTERESTS -> R.string.interests__user_profile_page__item_title
                PersonalizationActivity.Mode.ORGANIZERS -> R.string.calendar__user_profile_page__item_title
                PersonalizationActivity.Mode.DISTRICTS -> R.string.districts__user_profile_page__item_title
                PersonalizationActivity.Mode.ASSOCIATIONS -> R.string.associations__user_profile_page__item_title
                PersonalizationActivity.Mode.NOTIFICATIONS -> R.string.notifications__user_profile_page__item_title
                PersonalizationActivity.Mode.REFERRALS -> null
            }
            val view = itemView.findViewById<TextView>(R.id.title)
            view.setText(title)

            val desc = when (personalization.personalizationType) {
                PersonalizationActivity.Mode.INTERESTS -> R.string.interests__user_profile_page__item_subtitle
                PersonalizationActivity.Mode.ORGANIZERS -> R.string.calendar__user_profile_page__item_subtitle
                PersonalizationActivity.Mode.DISTRICTS -> R.string.districts__user_profile_page__item_subtitle
                PersonalizationActivity.Mode.ASSOCIATIONS -> R.string.associations__user_profile_page__item_subtitle
                PersonalizationActivity.Mode.NOTIFICATIONS -> R.string.notifications__user_profile_page__item_subtitle
                PersonalizationActivity.Mode.REFERRALS -> null
            }
            itemView.findViewById<TextView>(R.id.description).setText(desc)
            // Visibility follows the text the view holds after setText, not desc itself, so a
            // resource that resolves to an empty string also hides the subtitle.
            if (TextUtils.isEmpty(itemView.findViewById<TextView>(R.id.description).text)) {
                itemView.findViewById<TextView>(R.id.description).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.description).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The label and invite button are filled once at creation, because the build version and the
     * referral setting are fixed for the life of the process. For that reason bind does nothing.
     */
    private class VersionHolder(parent: ViewGroup, val appState: UserProfileStorage,
                                val userProfileConfiguration: UserProfileConfiguration) : UserProfileItemViewHolder(parent, R.layout.user_profile_version) {
        init {
            itemView.findViewById<TextView>(R.id.label).setText(itemView.context.getString(R.string.core__user_profile__item_version_title,
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
            )
            itemView.findViewById<TextView>(R.id.invite).apply {
                // The invite button is made visible and clickable only when referrals are
                // supported. Its click opens personalization in REFERRALS mode with the same
                // extras and flags as the item rows.
                if (userProfileConfiguration.supportReferrals) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        val intent = Intent(itemView.context, PersonalizationActivity::class.java)
                        intent.putExtra("ACTIVITY_MODE", PersonalizationActivity.Mode.REFERRALS)
                        intent.putExtra("INITIATOR", PersonalizationActivity.Initiator.MENU)
                        intent.putExtra("FEED_NAME", "Profile menu")
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        intent.let(itemView.context::startActivity)
                    }
                }
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
        }
    }

    private class UsernameHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_username) {
        private var itemData: UserProfileItemModel.Username? = null

        override fun bind(itemData: UserProfileItemModel) {
            val username = itemData as UserProfileItemModel.Username
            this.itemData = username
            (itemView as TextView).setText(username.username)
        }
    }

    private class AnalyticsHolder(parent: ViewGroup, val analyticsSettings: AnalyticsSettings) : UserProfileItemViewHolder(parent, R.layout.user_profile_toggle) {
        private var itemData: UserProfileItemModel.Analytics? = null

        init {
            itemView.findViewById<TextView>(R.id.textView).setText(R.string.core__user_profile__item_analytics_title)
            // Each toggle writes the new state to both the persisted settings and the global
            // AnalyticsConfig flag, so the two stay in step.
            itemView.findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
                analyticsSettings.isTrackingEnabled = isChecked
                AnalyticsConfig.trackingEnabled = isChecked
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
            this.itemData = itemData as UserProfileItemModel.Analytics
            // Setting isChecked runs the listener above whenever the state actually changes, which
            // writes the stored value back to both places unchanged.
            itemView.findViewById<SwitchCompat>(R.id.switchView).isChecked = analyticsSettings.isTrackingEnabled
        }
    }

    /**
     * This holder shares the generic item layout and only replaces the title. Its click starts the
     * data collection and privacy screen without extras.
     */
    private class DataCollectionAndPrivacyHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_item) {
        init {
            itemView.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context, DataCollectionAndPrivacyActivity::class.java))
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
            itemView.findViewById<TextView>(R.id.title).setText(R.string.core__user_profile__category_data_collection_and_privacy_title)
        }
    }

    /**
     * The click records the tap with the tracker before handing off to AppReviewHelper, using the
     * context of the RecyclerView the holder was created in.
     */
    private class RateThisAppHolder(parent: ViewGroup, analyticsTrackerManager: AnalyticsTrackerManager) : UserProfileItemViewHolder(parent, R.layout.user_profile_item) {
        init {
            itemView.setOnClickListener {
                analyticsTrackerManager.trackRateAppClicked()
                AppReviewHelper.openAppPageForReview(parent.context)
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
            itemView.findViewById<TextView>(R.id.title).setText(R.string.core__user_profile__item_rate_this_app)
            // The icon and subtitle of the shared item layout are hidden. Holders are only reused
            // within their own view type, so this does not leak into other rows.
            itemView.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.description).visibility = View.GONE
        }
    }

    /**
     * Tapping this row throws an uncaught RuntimeException on the main thread, which ends the
     * process, as the row label states.
     */
    private class CrashThisAppHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_item) {
        init {
            itemView.setOnClickListener {
                throw RuntimeException("Crashlytics test crash")
            }
        }

        override fun bind(itemData: UserProfileItemModel) {
            itemView.findViewById<TextView>(R.id.title).text = "Crash this app (for crashlytics purposes)"
            itemView.findViewById<TextView>(R.id.description).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
        }
    }

    /**
     * This is an inner class so that bind can read appState and the login button can reach
     * authHandler.
     */
    inner class CallToActionHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_call_to_action) {
        private var itemData: UserProfileItemModel.CallToAction? = null

        init {
            val loginButton = itemView.findViewById<Button>(R.id.loginButton)
            loginButton.setOnClickListener {
                authHandler?.login(SCREEN)
            }
            val subscribeButton = itemView.findViewById<Button>(R.id.subscribeButton)
            subscribeButton.apply {
                setOnClickListener {
                    subscribe()
                }
            }
        }

        /**
         * REORDER_TO_FRONT brings an existing AppWebActivity instance forward instead of stacking
         * another one. The URL comes from the subscription_url string resource.
         */
        fun subscribe() {
            val intent = Intent(itemView.context, AppWebActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("URL", itemView.context.getString(R.string.subscription_url))
            itemView.context.startActivity(intent)
        }

        override fun bind(itemData: UserProfileItemModel) {
            this.itemData = itemData as UserProfileItemModel.CallToAction
            // The login controls are removed once the stored auth state is LOGGED_IN and shown for
            // every other state. This is re-evaluated on each bind, so a refresh after login
            // updates the row.
            if (appState.authState == AppAuthState.LOGGED_IN) {
                itemView.findViewById<Group>(R.id.loginGroup).visibility = View.GONE
            } else {
                itemView.findViewById<Group>(R.id.loginGroup).visibility = View.VISIBLE
            }
            val text = itemView.context.getString(R.string.authInfo)
            // From Android N the flags overload of fromHtml is used, with 0 as the legacy flag
            // value; older versions only have the single-argument form.
            val html = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(text, 0)
                else -> Html.fromHtml(text)
            }
            itemView.findViewById<TextView>(R.id.subtitleTextView).setText(html)
        }
    }

    /**
     * This is an inner class so that it can reach appState for the profile link and authHandler
     * for logout.
     */
    inner class ActionHolder(parent: ViewGroup) : UserProfileItemViewHolder(parent, R.layout.user_profile_item) {
        lateinit var itemData: UserProfileItemModel.Action

        init {
            itemView.setOnClickListener {
                // Only LOGOUT and PROFILE react to a tap; any other ActionType row ignores clicks.
                when (itemData.action) {
                    ActionType.LOGOUT -> logoutWithConfirmation(it.context)
                    ActionType.PROFILE -> openProfile()
                    else -> {
                    }
                }
            }
        }

        internal fun openProfile() {
            // The profile address is built by inserting the stored profile's fullName into a fixed
            // path.
            val url = "https://spid.no/user/${appState.userProfile.fullName}"
            val builder = CustomTabsIntent.Builder()
            // The custom tab's toolbar uses the brand primary color resolved from the item's
            // context.
            builder.setToolbarColor(ContextCompat.getColor(itemView.context, R.color.brandingPrimary))
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(itemView.context, Uri.parse(url))
        }

        /**
         * Logout goes through a yes/no dialog. Only the positive button calls logout, and the
         * negative button just dismisses the dialog.
         */
        internal fun logoutWithConfirmation(context: Context) {
            AlertDialog.Builder(context)
                .setTitle(R.string.core__user_profile__item_logout_title)
                .setMessage(R.string.core__user_profile__logout_warning_message)
                .setPositiveButton(android.R.string.yes) { _, _ -> logout() }
                .setNegativeButton(android.R.string.no) { _, _ -> }
                .create()
                .show()
        }

        private fun logout() {
            authHandler?.logout()
        }

        override fun bind(itemData: UserProfileItemModel) {
            val action = itemData as UserProfileItemModel.Action
            this.itemData = action
            itemView.findViewById<TextView>(R.id.title).setText(action.titleRes)
        }
    }

    /**
     * Unknown view types fall back to an empty splitter row instead of failing. VersionHolder and
     * AnalyticsHolder get the adapter's dependencies through their constructors.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserProfileAdapter.UserProfileItemViewHolder {
        return when (viewType) {
            HEADER -> HeaderHolder(parent)
            ITEM -> ItemHolder(parent)
            SPLITTER -> SplitterHolder(parent)
            USERNAME -> UsernameHolder(parent)
            CALL_TO_ACTION -> CallToActionHolder(parent)
            ACTION -> ActionHolder(parent)
            VERSION -> VersionHolder(parent, appState, userProfileConfiguration)
            ANALYTICS -> AnalyticsHolder(parent, analyticsSettings)
            DATA_COLLECTION_AND_PRIVACY -> DataCollectionAndPrivacyHolder(parent)
            RATE_THIS_APP -> RateThisAppHolder(parent, analyticsTrackerManager)
            CRASH_THIS_APP -> CrashThisAppHolder(parent)
            else -> SplitterHolder(parent)
        }
    }

    override fun getItemCount() = data.size

    /**
     * The holder's type was already chosen from the same position in getItemViewType, so the casts
     * in bind match the model.
     */
    override fun onBindViewHolder(holder: UserProfileItemViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so a new UserProfileItemModel subtype needs a branch here
        // and a holder in onCreateViewHolder.
        return when (data[position]) {
            is UserProfileItemModel.Header -> HEADER
            is UserProfileItemModel.Personalization -> ITEM
            is UserProfileItemModel.Splitter -> SPLITTER
            is UserProfileItemModel.Action -> ACTION
            is UserProfileItemModel.Username -> USERNAME
            is UserProfileItemModel.CallToAction -> CALL_TO_ACTION
            is UserProfileItemModel.Version -> VERSION
            is UserProfileItemModel.Analytics -> ANALYTICS
            is UserProfileItemModel.DataCollectionAndPrivacy -> DATA_COLLECTION_AND_PRIVACY
            is UserProfileItemModel.RateThisApp -> RATE_THIS_APP
            is UserProfileItemModel.CrashThisApp -> CRASH_THIS_APP
        }
    }

}
