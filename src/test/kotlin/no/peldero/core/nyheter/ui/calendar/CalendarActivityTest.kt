/*
 * Opens a calendar event from the kultur feed and checks its Follow button. The button's
 * visibility tracks the history URLs the page reports through AngularBridge. Following adds the
 * organizer to the profile's calendar_organizer_ids, and the snackbar's undo removes it again.
 */
package no.peldero.core.nyheter.ui.calendar

import android.view.View
import android.webkit.WebView
import no.peldero.core.R
import com.google.android.material.R.id.snackbar_action as SNACKBAR_ACTION
import no.peldero.testing.AppTest
import no.peldero.testing.callJs
import no.peldero.testing.clickFeedCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CalendarActivityTest : AppTest() {

    /**
     * Reads the profile as the test server stores it, so each check sees what the app sent rather
     * than its local state.
     */
    private fun organizers() = server.profile().getAsJsonArray("calendar_organizer_ids").map { it.asLong }

    @Test
    fun calendarCardOpensItsEventWhereFollowAndUndoChangeTheProfile() {
        val event = startedActivity(clickFeedCard("kultur", "Loppemarked på Bjørkli skole")) as CalendarActivity
        val webView = event.findViewById<WebView>(R.id.webView)
        val start = server.baseUrl + "pages/loppemarked-bjorkli"
        assertEquals(start, shadowOf(webView).lastLoadedUrl)
        val follow = event.findViewById<View>(R.id.btFollow)
        assertEquals(View.VISIBLE, follow.visibility)

        // The page's script reports its history: Follow shows only on the start URL.
        val angular = shadowOf(webView).getJavascriptInterface("AngularBridge")
        angular.callJs("onHistoryUrlChanged", start)
        // A URL that differs from the start URL only by a fragment still hides Follow.
        angular.callJs("onHistoryUrlChanged", "$start#kart")
        waitUntil { follow.visibility == View.GONE }
        angular.callJs("onHistoryUrlChanged", start)
        waitUntil { follow.visibility == View.VISIBLE }

        follow.performClick()
        // Waits for both the profile update and the undo snackbar, because the undo action is
        // clicked a few steps later.
        waitUntil { organizers() == listOf(23L) && event.findViewById<View>(SNACKBAR_ACTION) != null }
        // A followed organizer gets no Follow button, even on the start URL.
        angular.callJs("onHistoryUrlChanged", start)
        assertEquals(View.GONE, follow.visibility)
        event.findViewById<View>(SNACKBAR_ACTION).performClick()
        waitUntil { organizers().isEmpty() && follow.visibility == View.VISIBLE }
    }
}
