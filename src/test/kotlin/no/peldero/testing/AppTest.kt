package no.peldero.testing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.startup.AppInitializer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import backend.BackendServer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import no.peldero.core.injection.InjectionUtils
import no.peldero.nyheter.core.analytics.AnalyticsConfig
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.MockedStatic
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files

/**
 * Base of the app's tests. Robolectric starts NewsApp from the manifest for each test; this does
 * the host's part only: it runs the backend stand-in, points the app's "Env" setting at it before
 * the app's Retrofit is built, reports Play Services present as a device would, sets the device
 * clock to the real time, names the app's process after its package and creates the manifest's
 * androidx.startup provider (WorkManager) as the system does at process start (Robolectric leaves
 * these out), and clears the
 * process-wide state (Koin, WorkManager, Firebase, registered trackers) that a new Application per
 * test would otherwise meet.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Context get() = RuntimeEnvironment.getApplication()
    private var playServices: MockedStatic<GoogleApiAvailability>? = null

    @Before
    fun startBackend() {
        server = BackendServer.start(TOKEN)
        app.getSharedPreferences("Env", Context.MODE_PRIVATE).edit()
            .putString("ENDPOINT_URL", server.baseUrl)
            .putString("CUSTOM_NEWSPAPER_TOKEN", TOKEN)
            .commit()
        val available = Mockito.mock(GoogleApiAvailability::class.java)
        Mockito.`when`(available.isGooglePlayServicesAvailable(any())).thenReturn(ConnectionResult.SUCCESS)
        playServices = Mockito.mockStatic(GoogleApiAvailability::class.java).also {
            it.`when`<GoogleApiAvailability> { GoogleApiAvailability.getInstance() }.thenReturn(available)
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        app.applicationInfo.processName = app.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @After
    fun resetProcessState() {
        playServices?.close()
        server.stop()
        InjectionUtils.removeKoin()
        AnalyticsConfig.internalTrackers.clear()
        AnalyticsConfig.trackingEnabled = true
        FirebaseApp.clearInstancesForTest()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { name ->
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper until [condition] holds, while background threads (network) work. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /**
     * Scrolls [position] to the top of the list and returns its row once laid out. Rows above it
     * may still grow (images, pages arriving), so the scroll is repeated until the row is shown.
     */
    fun row(list: RecyclerView, position: Int): View {
        waitUntil {
            list.findViewHolderForAdapterPosition(position) != null ||
                (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0).let { false }
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Serves the stand-in's data with [file] rewritten by [change], from a copy, on the same port. */
    fun serveChanged(file: String, change: (String) -> String) {
        val data = Files.createTempDirectory("backend").toFile()
        BackendServer.defaultDataDir().copyRecursively(data)
        File(data, file).apply { writeText(change(readText())) }
        val port = server.port
        server.stop()
        server = BackendServer.start(TOKEN, port, data)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The intent of the activity that [from] started last. */
    fun started(from: Activity): Intent = checkNotNull(shadowOf(from).nextStartedActivity) { "nothing was started" }

    /** The activity that [from] started last, launched as the system would. */
    fun startedActivity(from: Activity): Activity {
        val next = started(from)
        val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    companion object {
        const val TOKEN = "test-newspaper-token"
    }
}
