/*
 * Walks the onboarding flow, in which LauncherActivity sends a new user to WelcomeActivity and
 * then the wizard. The wizard's pages come from the configuration: interests then notifications in
 * the first test, or whatever useConfiguration sets. The tests check which of Next, Skip and the
 * required-choice warning each page shows, and that choices survive going back. They also check
 * that the choices reach the server profile and that a later launch skips onboarding. A secondary
 * page opens PersonalizationActivity per topic, and the environment switcher stores the chosen
 * endpoint and token before exiting.
 */
package no.peldero.core.onboarding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.R
import no.peldero.core.base.LauncherActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.onboarding.wizard.WizardActivity
import no.peldero.core.userprofile.env.EnvironmentRepository
import no.peldero.testing.AppTest
import no.peldero.testing.TestConfiguration
import no.peldero.testing.exitStatusOf
import no.peldero.testing.useConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnboardingTest : AppTest() {

    /**
     * Position 0 is the page title row, so topic rows start at 1.
     */
    private fun RecyclerView.checkBoxAt(position: Int): CheckBox = row(this, position).findViewById(R.id.cbFollow)

    /**
     * Drawables loaded from the same resource share a ConstantState, so comparing them tells which
     * resource the view shows.
     */
    private fun ImageView.shows(@DrawableRes res: Int) =
        drawable.constantState == ContextCompat.getDrawable(context, res)!!.constantState

    @Test
    fun newUserWalksWizardWithChoicesSavedThenMainScreenAndNextStartSkipsOnboarding() {
        val welcome = startedActivity(launch(LauncherActivity::class.java).get())
        assertEquals(WelcomeActivity::class.java, welcome.javaClass)
        assertEquals("Velkommen til Nyheter", welcome.findViewById<TextView>(R.id.titleTextView).text.toString())
        welcome.findViewById<View>(R.id.startOnboardingButton).performClick()
        val wizard = startedActivity(welcome) as WizardActivity
        val next = wizard.findViewById<Button>(R.id.nextButton)
        val skip = wizard.findViewById<View>(R.id.skipTextView)
        val indicators = wizard.findViewById<ViewGroup>(R.id.pageIndicatorsContainer).children.toList()
        // Exactly two indicators are visible, matching the two pages this flow shows.
        assertEquals(2, indicators.count { it.isVisible })

        // Interests: the backend's topics below the page title; not required, so Next shows.
        var list = wizard.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter?.itemCount == 6 }
        // Rows 2 and 4 are chosen; they end up as interest ids 2 and 4 in the profile.
        list.checkBoxAt(2).performClick()
        list.checkBoxAt(4).performClick()
        assertTrue(next.isVisible)
        next.performClick()

        // Notifications, the last page: off for a new user, so only Skip shows until switched on.
        waitUntil { !next.isVisible }
        // The finished page's indicator becomes a checkmark, and the current page uses its own
        // drawable.
        assertTrue((indicators[0] as ImageView).shows(R.drawable.ic_checkmark_checked))
        assertTrue((indicators[1] as ImageView).shows(R.drawable.onboarding_wizard_indicator_current))
        assertTrue(skip.isVisible)
        wizard.findViewById<CheckBox>(R.id.receiveCheckBox).performClick()
        waitUntil { next.isVisible }
        assertFalse(skip.isVisible)
        // On the last page Next reads Done.
        assertEquals(wizard.getString(R.string.core__general_action__button_done), next.text)

        // Back shows the interests again with the choices kept.
        wizard.findViewById<View>(R.id.backTextView).performClick()
        // The list is looked up again after going back, as the interests page is shown anew.
        list = wizard.findViewById(R.id.list)
        waitUntil { list.adapter?.itemCount == 6 }
        // Only rows 2 and 4 are still checked, matching the earlier clicks.
        assertEquals(listOf(false, true, false, true, false), (1..5).map { list.checkBoxAt(it).isChecked })
        next.performClick()
        // Going forward again, the notifications switch is still on, so Next shows without another
        // click.
        waitUntil { wizard.findViewById<CheckBox>(R.id.receiveCheckBox)?.isChecked == true && next.isVisible }
        next.performClick()

        assertEquals(MainActivity::class.java, startedActivity(wizard).javaClass)
        // Waits for two PUTs to the profile before reading the stored profile.
        waitUntil { server.requests().count { it == "PUT /api/v2/profile" } == 2 }
        assertEquals(setOf(2L, 4L), server.profile()["interest_ids"].asJsonArray.map { it.asLong }.toSet())
        assertTrue(server.profile()["push_notifications_enabled"].asBoolean)

        val secondStart = launch(LauncherActivity::class.java).get()
        // On a second launch the launcher goes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(secondStart).nextStartedActivity.component!!.className)
    }

    @Test
    fun requiredPageKeepsNextBlockedWithItsMessageUntilSomethingIsChosen() {
        // The interests page is marked required and is followed by notifications.
        useConfiguration(TestConfiguration { interests(required = true); notifications() })
        val wizard = launch(WizardActivity::class.java).get()
        val next = wizard.findViewById<View>(R.id.nextButton)
        val warning = wizard.findViewById<TextView>(R.id.warningTextView)
        val list = wizard.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter?.itemCount == 6 }
        // With nothing chosen on a required page, Next is hidden and the warning is shown.
        assertFalse(next.isVisible)
        assertTrue(warning.isVisible)
        assertEquals(wizard.getString(R.string.interests__onboarding_page__requirement_message), warning.text.toString())

        list.checkBoxAt(1).performClick()
        waitUntil { next.isVisible }
        assertFalse(warning.isVisible)
        // Unchecking the only choice blocks Next again and brings the warning back.
        list.checkBoxAt(1).performClick()
        waitUntil { !next.isVisible }
        assertTrue(warning.isVisible)

        // Topics that cannot be loaded do not hold the user back.
        server.stop()
        val offline = launch(WizardActivity::class.java).get()
        waitUntil { offline.findViewById<View>(R.id.rlErrMessage).isVisible }
        // When loading fails, the error view shows and Next is still offered.
        waitUntil { offline.findViewById<View>(R.id.nextButton).isVisible }
    }

    @Test
    fun secondaryPageOpensEachTopicAndTicksItOnceChosen() {
        // A secondary page with a single districts entry, so the list holds the title row plus
        // that entry.
        useConfiguration(TestConfiguration { secondary { districts() } })
        val wizardController = launch(WizardActivity::class.java)
        val wizard = wizardController.get()
        val list = wizard.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter?.itemCount == 2 }
        assertTrue(wizard.findViewById<View>(R.id.nextButton).isVisible)
        val row = row(list, 1)
        assertEquals(wizard.getString(R.string.districts__onboarding_page__secondary_item_title),
            row.findViewById<TextView>(R.id.title).text.toString())
        // A topic not yet chosen shows a chevron.
        assertTrue(row.findViewById<ImageView>(R.id.arrow).shows(R.drawable.ic_chevron_right_group_view))

        row.performClick()
        // Robolectric only records the started intent, so the test builds PersonalizationActivity
        // from it itself.
        val districtsController = Robolectric.buildActivity(PersonalizationActivity::class.java,
            shadowOf(wizard).nextStartedActivity).setup()
        val districts = districtsController.get().findViewById<RecyclerView>(R.id.list)
        waitUntil { districts.adapter?.itemCount == 5 }
        districts.checkBoxAt(1).performClick()
        // Taking the districts screen through pause, stop and destroy ends it; the choice reaches
        // the server as district_ids holding only 11.
        districtsController.pause().stop().destroy()
        waitUntil { server.profile()["district_ids"].asJsonArray.map { it.asLong } == listOf(11L) }

        // After pause and resume the wizard's secondary row shows the green checkmark.
        wizardController.pause().resume()
        waitUntil { row(list, 1).findViewById<ImageView>(R.id.arrow).shows(R.drawable.ic_checkmark_green) }
    }

    @Test
    fun environmentSwitcherStoresChosenEndpointAndTokenThenRestartsTheApp() {
        val welcome = launch(WelcomeActivity::class.java).get()
        // The selector dialog is opened directly and appears as the activity's only fragment.
        welcome.showSelectorDialog(welcome)
        waitUntil { welcome.supportFragmentManager.fragments.isNotEmpty() }
        val dialog = (welcome.supportFragmentManager.fragments.single() as DialogFragment).requireView()
        // Chooses the stage endpoint and a custom token.
        dialog.findViewById<View>(R.id.stage).performClick()
        dialog.findViewById<View>(R.id.custom_token).performClick()
        dialog.findViewById<EditText>(R.id.custom_token_value).setText("other-token")

        // The positive button ends in a process exit, whose status, as exitStatusOf reports it,
        // must be 0.
        assertEquals(0, exitStatusOf { dialog.findViewById<View>(R.id.positive).performClick() })
        // A new EnvironmentRepository reads the values back from storage, showing they were saved
        // and not only kept in the dialog.
        val env = EnvironmentRepository(app)
        assertEquals(env.ENV_STAGE, env.endpointUrl)
        assertEquals("other-token", env.customNewspaperToken)
        // Before exiting, the switcher starts LauncherActivity again.
        assertEquals(LauncherActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }
}
