/*
 * Opens a community article from the nabolaget feed, follows its association and undoes that
 * through the snackbar. After each step it checks the server's community_remote_association_ids,
 * and after the undo it checks that Follow shows again.
 */
package no.peldero.core.nyheter.ui.community

import android.view.View
import android.webkit.WebView
import com.google.android.material.R.id.snackbar_action as SNACKBAR_ACTION
import no.peldero.core.R
import no.peldero.testing.AppTest
import no.peldero.testing.clickFeedCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CommunityActivityTest : AppTest() {

    private fun associations() = server.profile().getAsJsonArray("community_remote_association_ids").map { it.asLong }

    @Test
    fun communityCardOpensItsArticleWhereFollowAndUndoChangeTheProfile() {
        val article = startedActivity(clickFeedCard("nabolaget", "Dugnad på Bjørkli lørdag")) as CommunityActivity
        assertEquals(server.baseUrl + "pages/dugnad-bjorkli", shadowOf(article.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val follow = article.findViewById<View>(R.id.btFollow)
        follow.performClick()
        // Both conditions are awaited together since the snackbar's undo action is clicked next.
        waitUntil { associations() == listOf(31L) && article.findViewById<View>(SNACKBAR_ACTION) != null }
        article.findViewById<View>(SNACKBAR_ACTION).performClick()
        waitUntil { associations().isEmpty() && follow.visibility == View.VISIBLE }
    }
}
