/*
 * Exercises AppWebActivity and its web fragment under Robolectric, whose WebView does not really
 * load pages. The tests call the WebViewClient and WebChromeClient callbacks by hand and read back
 * the shadow's last loaded URL and evaluated script. They cover the toolbar title going from
 * loading text to the page's own title via the JsBridge interface. They also cover link routing:
 * same-site links load in place, documents go through the document viewer prefix, and other sites
 * open a new activity. The rest covers Back handling, the error view's retry, cookie deletion, and
 * the answers given to file chooser and location prompts.
 */
package no.peldero.core.nyheter.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.skeletonlib.ui.fragments.DocUrlHelper
import no.peldero.core.nyheter.ui.fragments.AppWebFragment
import no.peldero.testing.AppTest
import no.peldero.testing.callJs
import no.peldero.testing.clickFeedCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

class AppWebActivityTest : AppTest() {

    private val AppWebActivity.webView get() = findViewById<WebView>(R.id.webView)
    private val AppWebActivity.toolbarTitle get() = findViewById<TextView>(R.id.tvToolbarTitle).text.toString()

    /** The WebView's part of loading [url]: it enters the history, starts and finishes. */
    private fun AppWebActivity.pageLoads(url: String) {
        // The history entry is pushed before the callbacks, so the shadow's history, which Back
        // and url read later, already holds the page.
        shadowOf(webView).pushEntryToHistory(url)
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    @Test
    fun feedCardOpensItsArticleWithThePageTitleAndLinksOpenTheNextPage() {
        val article = server.baseUrl + "pages/sykkelvei-kvernhusbekken"
        val feed = clickFeedCard("forsiden", "Ny gang- og sykkelvei langs Kvernhusbekken åpner i juni")
        val web = startedActivity(feed) as AppWebActivity
        // The shadow only records the URL it was asked to load; until a title arrives the toolbar
        // shows the loading-page string.
        assertEquals(article, shadowOf(web.webView).lastLoadedUrl)
        assertEquals(app.getString(R.string.core__content_state__loading_page), web.toolbarTitle)

        web.pageLoads(article)
        // After onPageFinished the activity evaluates the TitleFromMeta.js asset, compared here
        // verbatim; the script's answer is then played back through setTitleByJs.
        assertEquals(app.assets.open("TitleFromMeta.js").reader().readText(), shadowOf(web.webView).lastEvaluatedJavascript)
        shadowOf(web.webView).getJavascriptInterface("JsBridge").callJs("setTitleByJs", "Ny gang- og sykkelvei langs Kvernhusbekken åpner i juni")
        waitUntil { web.toolbarTitle == "Ny gang- og sykkelvei langs Kvernhusbekken åpner i juni" }

        // A link on the same site opens in place, Back comes back to the article.
        val map = server.baseUrl + "pages/sykkelvei-kvernhusbekken-kart"
        // shouldOverrideUrlLoading returns true for each kind of link in this test, because the
        // app loads or routes the URL itself instead of letting the WebView follow it.
        assertTrue(shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, map))
        assertEquals(map, shadowOf(web.webView).lastLoadedUrl)
        web.pageLoads(map)
        // With the map page above the article in history, Back goes back inside the WebView and
        // the activity stays open.
        web.onBackPressed()
        assertEquals(article, web.webView.url)
        assertFalse(web.isFinishing)

        // A document opens in the document viewer; a link to another site opens the next screen.
        val pdf = server.baseUrl + "files/reguleringsplan-kvernhusbekken.pdf"
        assertTrue(shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, pdf))
        // The PDF URL is URL-encoded in UTF-8 and appended to DocUrlHelper.GDOCS_PREF, so the
        // viewer page is loaded instead of the file.
        assertEquals(DocUrlHelper.GDOCS_PREF + URLEncoder.encode(pdf, "UTF-8"), shadowOf(web.webView).lastLoadedUrl)
        // Built on localhost with the server's port rather than from server.baseUrl, this URL is
        // treated as another site and opens in a new AppWebActivity.
        val elsewhere = "http://localhost:${server.port}/pages/tilbakemelding"
        assertTrue(shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, elsewhere))
        val next = startedActivity(web) as AppWebActivity
        assertEquals(elsewhere, shadowOf(next.webView).lastLoadedUrl)

        // Back with no history left, at the task root, goes to the main screen.
        web.onBackPressed()
        assertTrue(web.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test
    fun errorViewRetryReloadsAFailedPage() {
        val url = server.baseUrl + "pages/brann-sjogata"
        // openOutsideActivity starts from the application context, so the started intent is read
        // from the application's shadow and launched here.
        AppWebActivity.openOutsideActivity(app, url)
        val web = launch(AppWebActivity::class.java, shadowOf(app as Application).nextStartedActivity).get()
        val client = shadowOf(web.webView).webViewClient
        // The request is mocked as a main-frame request for the page URL, the kind of failure the
        // error view is shown for.
        val request = Mockito.mock(WebResourceRequest::class.java)
        Mockito.`when`(request.isForMainFrame).thenReturn(true)
        Mockito.`when`(request.url).thenReturn(Uri.parse(url))
        val failure = Mockito.mock(WebResourceError::class.java)
        Mockito.`when`(failure.description).thenReturn("net::ERR_CONNECTION_REFUSED")
        // Called in the order a WebView reports a failed load, started then error then finished;
        // the error view must still be visible after the finish.
        client.onPageStarted(web.webView, url, null)
        client.onReceivedError(web.webView, request, failure)
        client.onPageFinished(web.webView, url)
        val error = web.findViewById<View>(R.id.rlErrMessage)
        val progress = web.findViewById<View>(R.id.progressBar)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, progress.visibility)

        // Retry hides the error, shows progress and reloads the same URL.
        web.findViewById<View>(R.id.ibRefresh).performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(url, shadowOf(web.webView).lastLoadedUrl)
    }

    @Test
    fun deletingCookiesOfAPageThatHasNoneLeavesItWithout() {
        val url = server.baseUrl + "pages/tilbakemelding"
        // Trackable.getInstance wraps the URL as the TRACKABLE extra from which the activity takes
        // its start URL.
        val web = launch(AppWebActivity::class.java, Intent(app, AppWebActivity::class.java)
            .putExtra("TRACKABLE", Trackable.getInstance(url))).get()
        (web.supportFragmentManager.findFragmentById(R.id.web_fragment) as AppWebFragment).deleteCookies(url)
        assertNull(CookieManager.getInstance().getCookie(url))
    }

    @Test
    fun filePickerAndLocationPromptsAnswerThePage() {
        val web = launch(AppWebActivity::class.java, Intent(app, AppWebActivity::class.java)
            .putExtra("TRACKABLE", Trackable.getInstance(server.baseUrl + "pages/tilbakemelding"))).get()
        val chrome = shadowOf(web.webView).webChromeClient
        var files: List<Uri>? = null
        // Returning true means the chooser request is taken; the lambda collects the URIs handed
        // back to the page.
        assertTrue(chrome.onShowFileChooser(web.webView, { files = it.toList() }, Mockito.mock(WebChromeClient.FileChooserParams::class.java)))
        val chooser = shadowOf(web).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // A RESULT_OK carrying a single data URI is delivered to the chooser's request, and the
        // page's callback receives a one-element list.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/bilde.png")))
        assertEquals(listOf(Uri.parse("content://media/bilde.png")), files)

        // Without the location permission the page's prompt asks for it and gets the user's answer.
        var allowed: Boolean? = null
        // Only the callback's middle argument, the allow flag, is kept; origin and retain are
        // ignored.
        chrome.onGeolocationPermissionsShowPrompt(server.baseUrl, { _, allow, _ -> allowed = allow })
        val asked = shadowOf(web).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        // Every requested permission is denied, so the page's location prompt is answered with
        // allow set to false.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(false, allowed)
    }
}
