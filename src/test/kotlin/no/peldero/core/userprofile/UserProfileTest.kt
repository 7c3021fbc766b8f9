/*
 * Tests the user profile screens through the real activities, starting from the profile list and
 * following what each row opens. Rows of a RecyclerView are found by their first visible text and
 * clicked, and the activity a click starts is checked by class and launched with the recorded
 * intent. Each change is then verified on the backend server's stored profile and request log, and
 * in UserProfileStorage. Several tests first replace the app configuration with useConfiguration
 * to turn on referrals, districts, blocking sign-in, or a beacon service given as a local object
 * that records start and stop.
 */
package no.peldero.core.userprofile

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.R
import no.peldero.core.configuration.auth
import no.peldero.core.configuration.beacon
import no.peldero.core.configuration.userProfile
import no.peldero.core.nyheter.auth.microsoft.ActiveDirectoryAuthHelper
import no.peldero.core.nyheter.auth.microsoft.AuthRepository
import no.peldero.core.nyheter.feature.beaconservice.BeaconService
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.nyheter.ui.auth.microsoft.LoginActivity
import no.peldero.core.nyheter.ui.auth.microsoft.SplashActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.userprofile.privacy.DataCollectionAndPrivacyActivity
import no.peldero.testing.AppTest
import no.peldero.testing.TestConfiguration
import no.peldero.testing.useConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Gets a fresh backend, app context, row scrolling and waitUntil from AppTest for each test.
 */
class UserProfileTest : AppTest() {

    /** The first visible text of each row ("" for a splitter). */
    private fun RecyclerView.rowTexts(): List<String> = (0 until adapter!!.itemCount).map { row(this, it).firstText() }

    /**
     * Searches depth first. A hidden view gives "", a TextView gives its text, and a ViewGroup
     * gives the first non-empty result among its children. For example, a row with a hidden title
     * and a visible "Kari" label yields "Kari".
     */
    private fun View.firstText(): String = when {
        // Checked first, so a hidden TextView counts as empty even if it holds text.
        !isVisible -> ""
        this is TextView -> text.toString()
        // children is a lazy sequence, so firstOrNull stops at the first child with text. orEmpty
        // turns "no child with text" into "".
        this is ViewGroup -> children.map { it.firstText() }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> ""
    }

    /**
     * Scrolls to every position in turn through AppTest.row and returns the first row whose text
     * matches exactly. It throws NoSuchElementException when no row matches.
     */
    private fun RecyclerView.row(text: String) = (0 until adapter!!.itemCount).map { row(this, it) }.first { it.firstText() == text }

    private fun str(res: Int) = app.getString(res)

    /** The profile opened with its stored profile fetched from the backend. */
    private fun openProfile(): UserProfileActivity {
        val profile = launch(UserProfileActivity::class.java).get()
        // Waits until the profile fetched from the backend is stored, so rows built from it, such
        // as the user's name, are present.
        waitUntil { UserProfileStorage(app).userProfile.fullName != null }
        return profile
    }

    /**
     * Fails if the last activity started from the given one is not of the expected class, then
     * launches it and returns the controller so callers can drive its lifecycle.
     */
    private fun <T : Activity> started(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = started(from)
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    @Test
    fun profileFromMainMenuListsConfiguredRowsAndEachOpensWhatItSays() {
        val main = launch(MainActivity::class.java).get()
        // Opening the profile goes through MainActivity's menu, as a user would.
        shadowOf(main).clickMenuItem(R.id.action_user_profile)
        val profile = started(main, UserProfileActivity::class.java).get()
        val rows = profile.findViewById<RecyclerView>(R.id.recycler)
        // Rows may arrive after loading, so the list is polled until all seven are there.
        waitUntil { rows.adapter!!.itemCount == 7 }
        // The expected order is: personalization header, interests, an empty splitter,
        // notifications, advanced header, rate-this-app, and the version row formatted with the
        // two values 3.6.0 and 1581.
        assertEquals(listOf(
            str(R.string.core__user_profile__category_personalization_title),
            str(R.string.interests__user_profile_page__item_title), "",
            str(R.string.notifications__user_profile_page__item_title),
            str(R.string.core__user_profile__category_advanced_title),
            str(R.string.core__user_profile__item_rate_this_app),
            profile.getString(R.string.core__user_profile__item_version_title, "3.6.0", "1581")
        ), rows.rowTexts())

        rows.row(str(R.string.interests__user_profile_page__item_title)).performClick()
        val interests = started(profile, PersonalizationActivity::class.java).get()
        // The interests row opens PersonalizationActivity with INTERESTS passed as the
        // serializable ACTIVITY_MODE extra, and the screen takes the matching title.
        assertEquals(PersonalizationActivity.Mode.INTERESTS, interests.intent.getSerializableExtra("ACTIVITY_MODE"))
        assertEquals(str(R.string.interests__personalization_page__title), interests.title)

        rows.row(str(R.string.core__user_profile__item_rate_this_app)).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(profile).nextStartedActivity.dataString)
    }

    @Test
    fun notificationsTogglePutsProfileAndUndoRestoresIt() {
        val profile = openProfile()
        profile.findViewById<RecyclerView>(R.id.recycler)
            .row(str(R.string.notifications__user_profile_page__item_title)).performClick()
        val notifications = started(profile, PersonalizationActivity::class.java).get()
        val switch = notifications.findViewById<SwitchCompat>(R.id.notificationsSwitchBox)
        // The switch starts checked, matching the stored profile.
        assertTrue(switch.isChecked)

        switch.performClick()
        // Turning the switch off sends the profile to the backend, which then holds false.
        waitUntil { !server.profile()["push_notifications_enabled"].asBoolean }
        // The snackbar's undo action is found through Material's id once the snackbar is shown.
        waitUntil { notifications.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        notifications.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { server.profile()["push_notifications_enabled"].asBoolean }
        // Undo sends a second PUT rather than cancelling the first, so exactly two PUTs reach the
        // backend.
        assertEquals(2, server.requests().count { it == "PUT /api/v2/profile" })
        // Local storage ends with notifications enabled again.
        assertTrue(UserProfileStorage(app).userProfile.pushNotificationsEnabled)
    }

    @Test
    fun invitePageShowsReferralLinkAndCountFromProfileAndSharesIt() {
        // The anonymous TestConfiguration keeps interests and turns on referral support.
        useConfiguration(object : TestConfiguration({ interests() }) {
            override val userProfileConfiguration = userProfile { supportReferrals = true }
        })
        val profile = openProfile()
        val rows = profile.findViewById<RecyclerView>(R.id.recycler)
        // The invite control sits in the last row of the profile list.
        row(rows, rows.adapter!!.itemCount - 1).findViewById<View>(R.id.invite).performClick()
        val invite = started(profile, PersonalizationActivity::class.java).get()
        // The expected link and the count text "2 venner…" both come from the profile the backend
        // serves.
        val link = server.baseUrl + "invite/KARI7Q2"
        assertEquals(link, invite.findViewById<TextView>(R.id.link).text.toString())
        assertEquals("2 venner har lastet ned appen", invite.findViewById<TextView>(R.id.card_title).text.toString())

        // The share message is the string resource formatted with the link. It is the text
        // expected both on the clipboard and in the chooser.
        val message = invite.getString(R.string.referral__invitation_sharing__message, link)
        invite.findViewById<View>(R.id.view2).performClick()
        assertEquals(message, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        invite.findViewById<View>(R.id.inviteViaOther).performClick()
        val chooser = shadowOf(invite).nextStartedActivity
        // The share button wraps the send intent in a chooser, and the message travels as
        // EXTRA_TEXT of the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(message, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // No Messenger on this device: the user is told so.
        invite.findViewById<View>(R.id.inviteViaMessenger).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun configurationWithDistrictsShowsStoredDistrictsAndSavesChangesOnLeaving() {
        // The configuration turns on districts as well as interests.
        useConfiguration(TestConfiguration { districts(); interests() })
        val profile = openProfile()
        profile.findViewById<RecyclerView>(R.id.recycler)
            .row(str(R.string.districts__user_profile_page__item_title)).performClick()
        val controller = started(profile, PersonalizationActivity::class.java)
        val list = controller.get().findViewById<RecyclerView>(R.id.list)
        // Five items are expected. Positions 1 to 4 hold the district checkboxes, and position 0
        // is skipped.
        waitUntil { list.adapter?.itemCount == 5 }
        val boxes = (1..4).map { row(list, it).findViewById<CheckBox>(R.id.cbFollow) }
        // Only the second district is followed according to the stored profile.
        assertEquals(listOf(false, true, false, false), boxes.map { it.isChecked })

        // Ticks the fourth district.
        boxes[3].performClick()
        // Leaving the screen is what saves the change. The backend then holds the already followed
        // id and the newly ticked one, 12 and 14, in that order.
        controller.pause().stop().destroy()
        waitUntil { server.profile()["district_ids"].asJsonArray.map { it.asLong } == listOf(12L, 14L) }
    }

    @Test
    fun blockedUserSignsInBeforeMainScreenAndLogsOutFromProfile() {
        useConfiguration(object : TestConfiguration({ interests() }) {
            // An ActiveDirectoryAuthHelper with blockUnauthorizedUsers makes an unsigned user
            // unable to reach the main screen.
            override val authConfiguration = auth {
                authHandler = ActiveDirectoryAuthHelper()
                blockUnauthorizedUsers = true
            }
        })
        // MainActivity without sign-in goes straight on to SplashActivity.
        val blocked = launch(MainActivity::class.java).get()
        val splash = started(blocked, SplashActivity::class.java).get()
        // The splash starts sign-in for a result. The test launches LoginActivity from that
        // intent, clicks its second view, and feeds the login's result back to the splash.
        val signIn = shadowOf(splash).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, signIn.intent).setup().get()
        (login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        shadowOf(splash).receiveResult(signIn.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        // After the result the user is authorized and the splash continues to MainActivity.
        assertTrue(AuthRepository.isAuthorized)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        val profile = openProfile()
        val rows = profile.findViewById<RecyclerView>(R.id.recycler)
        // The first profile row shows the signed-in user's name from the backend.
        waitUntil { row(rows, 0).firstText() == "Kari Nordvik" }
        rows.row(str(R.string.core__user_profile__item_logout_title)).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the logout dialog clears authorization asynchronously, so it is polled.
        waitUntil { !AuthRepository.isAuthorized }
        // After logout the profile sends the user back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun dataCollectionStartsBeaconServiceThroughLocationPermissionFlow() {
        // A local BeaconService that only flips isStarted, so the test sees exactly what the
        // screen calls. It asks for fine location alone.
        val beacon = object : BeaconService {
            override var isStarted = false
            override val dashboardUrl = server.baseUrl + "pages/personvern"
            override val permissionsRequestId = 7
            override val permissions = arrayOf(ACCESS_FINE_LOCATION)
            override fun start() { isStarted = true }
            override fun stop() { isStarted = false }
            override fun setMessagingId(messagingId: String?) = Unit
        }
        useConfiguration(object : TestConfiguration({ interests() }) {
            // Plugs the local beacon service into the app's configuration.
            override val beaconConfiguration = beacon { beaconService = beacon }
        })
        val profile = openProfile()
        profile.findViewById<RecyclerView>(R.id.recycler)
            .row(str(R.string.core__user_profile__category_data_collection_and_privacy_title)).performClick()
        val controller = started(profile, DataCollectionAndPrivacyActivity::class.java)
        val privacy = controller.get()
        val rows = privacy.findViewById<RecyclerView>(R.id.recycler)
        // The privacy screen's six rows are awaited, and row 0 holds the service switch, which
        // starts off.
        waitUntil { rows.adapter?.itemCount == 6 }
        val switch = row(rows, 0).findViewById<SwitchCompat>(R.id.switchView)
        assertFalse(switch.isChecked)

        // On: the app asks for location; with the foreground part granted it sends the user to
        // its settings for background access, and starts the service once that is granted there.
        switch.performClick()
        // Robolectric records the screen's permission request, including its request code and
        // permission list.
        val asked = shadowOf(privacy).lastRequestedPermission
        // The grant is made first so that the checks the activity runs after the result see
        // foreground location as granted.
        shadowOf(app as android.app.Application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // An IntArray of zeros means PERMISSION_GRANTED (0) for every requested permission.
        privacy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // With foreground access granted, the screen opens the app's settings page for background
        // location.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(privacy).nextStartedActivity.action)
        shadowOf(app as android.app.Application).grantPermissions(ACCESS_BACKGROUND_LOCATION)
        // Cycling the lifecycle stands for the user returning from settings. On resume the screen
        // finds background access granted and starts the service.
        controller.pause().stop().restart().start().resume()
        waitUntil { beacon.isStarted }
        // The row is looked up again, because it may have been rebound after the return.
        assertTrue(row(rows, 0).findViewById<SwitchCompat>(R.id.switchView).isChecked)

        row(rows, 0).findViewById<SwitchCompat>(R.id.switchView).performClick()
        // Switching off stops the service at once, without any wait.
        assertFalse(beacon.isStarted)
        // Row 2 opens the web activity.
        row(rows, 2).performClick()
        assertEquals(AppWebActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component!!.className)
    }

    @Test
    fun privacySwitchRebuiltOnReturnRunsOnlyItsOwnCallback() {
        // Counts calls to start, so a listener firing twice would show as more than one.
        var starts = 0
        val beacon = object : BeaconService {
            override var isStarted = false
            override val dashboardUrl = server.baseUrl + "pages/personvern"
            override val permissionsRequestId = 7
            override val permissions = arrayOf(ACCESS_FINE_LOCATION)
            override fun start() { isStarted = true; starts++ }
            override fun stop() { isStarted = false }
            override fun setMessagingId(messagingId: String?) = Unit
        }
        useConfiguration(object : TestConfiguration({ interests() }) {
            override val beaconConfiguration = beacon { beaconService = beacon }
        })
        // Every location permission is granted up front, so switching on needs no prompt or
        // settings detour.
        shadowOf(app as android.app.Application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        val controller = launch(DataCollectionAndPrivacyActivity::class.java)
        val rows = controller.get().findViewById<RecyclerView>(R.id.recycler)
        // The switch is looked up anew each time, since returning to the screen may rebuild the
        // row's views.
        fun switch() = row(rows, 0).findViewById<SwitchCompat>(R.id.switchView)

        // The user leaves and comes back, switches the service on, then leaves and comes back again.
        controller.pause().stop().restart().start().resume()
        // After one return, the switch still reflects that the service is off.
        assertFalse(switch().isChecked)
        switch().performClick()
        controller.pause().stop().restart().start().resume()
        assertTrue(switch().isChecked)
        // After the second return the rebuilt switch shows on, and start ran only once.
        assertEquals(1, starts)
    }
}
