/*
 * Tests the app's push handling from delivered message to opened screen under Robolectric. A data
 * message is handed to the messaging service, the one notification it adds is taken from the
 * notification manager, and its content intent is sent as a tap. The activity the app then starts
 * is either inspected or launched with that intent. The backend server records push view reports,
 * feed requests and device registrations, so tests poll it with waitUntil while background threads
 * send. Work tagged with PushNotificationWorker's class name is counted per test and must be
 * finished before the next test starts.
 */
package no.peldero.core.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import androidx.work.WorkManager
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import no.peldero.core.R
import no.peldero.core.base.LauncherActivity
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.core.onboarding.LocalParamsStorage
import no.peldero.core.push.api.PushNotificationWorker
import no.peldero.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Each test gets a fresh backend server, the app context and waitUntil from AppTest, which idles
 * the main looper between polls.
 */
class PushTest : AppTest() {

    /** Lets the reports finish, so none reaches the next test's backend. */
    @After
    fun finishReports() = waitUntil { pushWorks().all { it.state.isFinished } }

    /** FCM's part: delivers a data message to the app's messaging service. */
    private fun receivePush(vararg data: Pair<String, String>): Notification {
        // Pushes arrive a while apart (the app keys notifications by the clock, which Robolectric holds still).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // A shadow of the real notification manager, so every notification the app posts can be
        // listed.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A snapshot taken before delivery, so the set difference below holds only what this
        // message posted.
        val before = posted.allNotifications.toSet()
        // A new instance of the package's own FirebaseMessagingService is created for each
        // message, with its lifecycle set up by Robolectric.
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)
        // The message carries data keys only, with no notification payload, so any notification
        // seen afterwards was built by the app itself.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        // single() fails the test unless exactly one new notification appeared. A second push with
        // the same id therefore still has to post one to get this far.
        return (posted.allNotifications - before).single()
    }

    /** The system's part of a tap: sends the notification's PendingIntent. */
    private fun tap(notification: Notification) {
        // Sends the PendingIntent as the system would on a tap. The activity start is recorded on
        // the Application shadow rather than actually performed.
        notification.contentIntent.send()
        // Runs whatever the send posted to the main looper before the test looks at the started
        // activities.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity removes the intent it returns and gives null when nothing is left. After
     * one read, only later starts are seen, which the duplicate test relies on.
     */
    private fun startedFromApp(): Intent? = shadowOf(app as Application).nextStartedActivity

    /**
     * get() blocks on WorkManager's future, so the list is complete when returned.
     */
    private fun pushWorks() =
        WorkManager.getInstance(app).getWorkInfosByTag(PushNotificationWorker::class.java.name).get()

    @Test
    fun urlPushOpensThePageAndReportsTheView() {
        // The page lives on the test backend, so the web view's URL can be compared exactly.
        val url = server.baseUrl + "pages/sykkelvei-kvernhusbekken"
        val notification = receivePush(
            "message" to "Ny gang- og sykkelvei åpner i juni", "title" to "Vesterfjord",
            "type" to "editorial", "url" to url, "push_notification_id" to "p-1"
        )
        // The channel id, small icon and big-text body all come from the app's notification
        // builder, with the body taken from the "message" key.
        assertEquals("notify_001", notification.channelId)
        assertEquals(R.drawable.ic_statusbar, notification.smallIcon.resId)
        assertEquals("Ny gang- og sykkelvei åpner i juni", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT))

        tap(notification)
        // The non-null assertion fails the test if the tap started nothing.
        val page = startedFromApp()!!
        // The web activity is launched with the exact intent the tap produced, so the URL it loads
        // comes from the push's "url" extra path.
        val web = Robolectric.buildActivity(AppWebActivity::class.java, page).setup().get()
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The view report is sent off the main thread, so it is polled. List equality requires
        // exactly one report, and it must carry id p-1.
        waitUntil { server.pushViews() == listOf("p-1") }
    }

    @Test
    fun repeatedPushIsDropped() {
        // The same pairs are delivered twice, so both messages carry push_notification_id p-2.
        val push = arrayOf("message" to "Brann i Sjøgata", "url" to server.baseUrl + "pages/brann-sjogata", "push_notification_id" to "p-2")
        tap(receivePush(*push))
        assertEquals(AppWebActivity::class.java.name, startedFromApp()!!.component!!.className)
        tap(receivePush(*push))
        // The second notification was posted, but tapping it starts no activity.
        assertNull(startedFromApp())
        // Only one piece of tagged work exists across both deliveries.
        assertEquals(1, pushWorks().size)
    }

    @Test
    fun deepLinksOpenTheirScreensBeforeAnyUrl() {
        val page = "url" to server.baseUrl + "pages/storvika-il-opprykk"
        // deep_link is a JSON string with name, type and url. This push also has a plain url, and
        // the feed screen must win over it.
        val feed = """{"name":"Sport","type":"feed","url":"${server.baseUrl}api/v2/feeds/sport"}"""
        tap(receivePush("message" to "Storvika IL rykker opp", "deep_link" to feed, page, "push_notification_id" to "p-3"))
        val sport = startedFromApp()!!
        assertEquals(FeedActivity::class.java.name, sport.component!!.className)
        // Setting up the feed activity makes it fetch the feed URL from the deep link, which the
        // request log then shows.
        Robolectric.buildActivity(FeedActivity::class.java, sport).setup()
        waitUntil { "GET /api/v2/feeds/sport" in server.requests() }

        // A deep link of type url with a tel: scheme becomes a dial intent, not a screen inside
        // the app.
        val dial = """{"name":"Ring redaksjonen","type":"url","url":"tel:+4712345678"}"""
        tap(receivePush("message" to "Tips oss", "deep_link" to dial, "push_notification_id" to "p-4"))
        assertEquals(Intent.ACTION_DIAL, startedFromApp()!!.action)

        // A deep link of type city_pulse opens the dashboard, even though its url points at the
        // pulse API.
        val pulse = """{"name":"Bypuls","type":"city_pulse","url":"${server.baseUrl}city_pulse/api/v1/pulse"}"""
        tap(receivePush("message" to "Vannstenging i Sjøgata", "deep_link" to pulse, "push_notification_id" to "p-5"))
        assertEquals(CityPulseDashboardActivity::class.java.name, startedFromApp()!!.component!!.className)
    }

    @Test
    fun cityPulsePushOpensTheDashboard() {
        // menu_item is the JSON of a menu entry of type city_pulse, delivered next to a push type
        // of city_pulse and a page URL.
        val menuItem = """{"name":"Bypuls","source_id":6,"type":"city_pulse","url":"${server.baseUrl}city_pulse/api/v1/pulse","is_default":false,"children":[]}"""
        tap(receivePush("message" to "Vannstenging i Sjøgata", "type" to "city_pulse", "menu_item" to menuItem,
            "url" to server.baseUrl + "pages/vannstenging-sjogata", "push_notification_id" to "p-6"))
        val dashboard = startedFromApp()!!
        // The dashboard, not the page URL, is what the tap opens.
        assertEquals(CityPulseDashboardActivity::class.java.name, dashboard.component!!.className)
        Robolectric.buildActivity(CityPulseDashboardActivity::class.java, dashboard).setup()
        // Launching the dashboard makes it request the pulse URL from the menu item.
        waitUntil { "GET /city_pulse/api/v1/pulse" in server.requests() }
    }

    @Test
    fun pushWithoutLinkOpensMainActivityWhichHandsItOn() {
        val notification = receivePush("message" to "God morgen, Vesterfjord", "push_notification_id" to "p-7")
        // savedIntent reads the intent wrapped in the PendingIntent without sending it. A push
        // with no url or deep link points at MainActivity.
        val main = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity receives the push data in that intent and, once launched, reports the view
        // for p-7.
        launch(MainActivity::class.java, main)
        waitUntil { server.pushViews() == listOf("p-7") }
    }

    @Test
    fun launcherHandsAPushPayloadFromItsExtrasOn() {
        // Onboarding is marked complete before the launcher starts, since the test expects it to
        // go on to MainActivity.
        GlobalContext.get().get<LocalParamsStorage>().setOnboardingCompleted()
        // Here the push data arrives as launcher intent extras mixed with FCM's own keys. The test
        // checks that those extra keys do not stop the hand-off.
        val extras = Bundle().apply {
            putString("message", "Brann i Sjøgata")
            putString("url", server.baseUrl + "pages/brann-sjogata")
            putString("push_notification_id", "p-8")
            // FCM's own keys travel with the data.
            putString("from", "sender@fcm.googleapis.com")
            putLong("google.sent_time", 1L)
        }
        val launcher = launch(LauncherActivity::class.java, Intent(app, LauncherActivity::class.java).putExtras(extras)).get()
        // Launches whatever the launcher started, which must be MainActivity.
        val main = startedActivity(launcher)
        assertEquals(MainActivity::class.java, main.javaClass)
        // MainActivity in turn starts the web page for the extras' url.
        assertEquals(AppWebActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        waitUntil { server.pushViews() == listOf("p-8") }
    }

    @Test
    fun pushesWithoutAnIdStillOpenTheirPages() {
        // A push without push_notification_id still opens its page when tapped.
        tap(receivePush("message" to "Brann i Sjøgata", "url" to server.baseUrl + "pages/brann-sjogata"))
        assertEquals(AppWebActivity::class.java.name, startedFromApp()!!.component!!.className)

        GlobalContext.get().get<LocalParamsStorage>().setOnboardingCompleted()
        val extras = Bundle().apply {
            putString("message", "Storvika IL rykker opp")
            putString("url", server.baseUrl + "pages/storvika-il-opprykk")
        }
        // The same missing id, this time arriving through launcher extras with no FCM keys, still
        // reaches the web page via MainActivity.
        val launcher = launch(LauncherActivity::class.java, Intent(app, LauncherActivity::class.java).putExtras(extras)).get()
        assertEquals(AppWebActivity::class.java.name, shadowOf(startedActivity(launcher)).nextStartedActivity.component!!.className)
    }

    @Test
    fun newTokenRegistersTheDevice() {
        // Google's part: FirebaseMessaging hands out the token it was given.
        val messaging = Mockito.mock(FirebaseMessaging::class.java)
        // A completed Task is returned, so the token is available at once without Play Services.
        Mockito.`when`(messaging.token).thenReturn(Tasks.forResult("token-1"))
        // The static mock is closed when use ends, so later tests see the real getInstance.
        Mockito.mockStatic(FirebaseMessaging::class.java).use {
            it.`when`<FirebaseMessaging> { FirebaseMessaging.getInstance() }.thenReturn(messaging)
            // onNewToken is called directly with the same token-1 that the mocked token Task
            // returns, so both sources agree.
            Robolectric.setupService(FirebaseMessagingService::class.java).onNewToken("token-1")
            // The wait stays inside use, so the mock is still open while the registration reaches
            // the server's device list.
            waitUntil { server.devices() == listOf("token-1") }
        }
    }
}
