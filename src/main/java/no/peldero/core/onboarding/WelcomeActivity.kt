/*
 * Shows the onboarding welcome screen and holds the bitmap helpers used for its background. On
 * create it sets status bar flags from the app configuration, then fills the title, description,
 * button and GDPR texts from HTML string resources. It lifts the GDPR text above the system bars
 * and, unless a generic image is configured, loads an asset as background, then reports the screen
 * to analytics. The start button opens WizardActivity. A separate path lets an environment picker
 * dialog store a new token and endpoint, re-register push and restart the process. Koin supplies
 * each collaborator lazily.
 */
package no.peldero.core.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import java.io.IOException
import java.io.InputStream
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.onboarding_wellcome_activity.*
import no.peldero.core.R
import no.peldero.core.base.EdgeToEdgeActivity
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.doOnApplyWindowInsets
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.helpers.ProfileHelper
import no.peldero.core.onboarding.wizard.WizardActivity
import no.peldero.core.userprofile.env.EnvironmentRepository
import no.peldero.core.userprofile.env.EnvironmentSwitcherDialog
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.get

class WelcomeActivity : EdgeToEdgeActivity(R.layout.onboarding_wellcome_activity) {

    /**
     * Each dependency is fetched from Koin on first access and cached by lazy, with synchronized
     * initialization so concurrent first reads share one instance.
     */
    private val analyticsTrackerManager: AnalyticsTrackerManager by lazy(SYNCHRONIZED) {
        get<AnalyticsTrackerManager>()
    }

    private val profileHelper: ProfileHelper by lazy(SYNCHRONIZED) {
        get()
    }

    private val appConfiguration: AppConfiguration by lazy(SYNCHRONIZED) {
        get()
    }

    private val environmentRepository: EnvironmentRepository by lazy(SYNCHRONIZED) {
        get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!appConfiguration.onboardingConfiguration.isLightStatusBar) {
            // Assignment replaces every existing system UI flag with LAYOUT_STABLE alone, so any
            // earlier flag, such as a light status bar, is cleared.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        super.onCreate(savedInstanceState)

        startOnboardingButton.setOnClickListener {
            startActivity(Intent(this, WizardActivity::class.java))
        }

        titleTextView.text = Html.fromHtml(getString(R.string.onboarding__welcome_page__title))
        descriptionTextView.text =
            Html.fromHtml(getString(R.string.onboarding__welcome_page__description))
        startOnboardingButton.text =
            Html.fromHtml(getString(R.string.onboarding__welcome_page__button))

        val gdprText = getString(R.string.onboarding__welcome_page__gdpr)
        gdprTextView.text = Html.fromHtml(gdprText)
        // Without this movement method, links in the GDPR HTML would not react to taps.
        gdprTextView.movementMethod = LinkMovementMethod.getInstance()

        gdprTextView.doOnApplyWindowInsets { view, insets, padding ->
            (view.layoutParams as ViewGroup.MarginLayoutParams).also {
                // Only the bottom margin changes, set to the system bars' bottom inset, for
                // example 126 px, so the text clears the navigation bar; the other margins are
                // kept.
                val navHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, navHeight)
            }.apply {
                view.layoutParams = this
            }
            insets
        }

        if (titleTextView.text.isEmpty()) {
            // An empty title string hides the view so it takes no layout space.
            titleTextView.visibility = View.GONE
        }

        if (!appConfiguration.onboardingConfiguration.useGenericImage) {
            // The tint is removed so the asset keeps its own colours.
            bgImageView.imageTintList = null
            loadImage("onboarding_bg_n.png")
        }

        analyticsTrackerManager.trackScreen(AnalyticsConstants.ScreenName.OnboardingWelcome)

        initDebugEnvSwitcher()
    }

    private fun initDebugEnvSwitcher() {
    }

    internal fun showSelectorDialog(context: Context) {
        // Token and endpoint are saved before restartApp, because that call ends the process and
        // nothing after it would run.
        val onEnvSelected: (String, String) -> Unit = { env, token ->
            // when new url env selected and saved
            setToken(token)
            setEndpoint(env)
            restartApp()
        }
        EnvironmentSwitcherDialog.newInstance(onEnvSelected, {}).show(supportFragmentManager, null)
    }

    private fun setEndpoint(url: String?) {
        environmentRepository.apply {
            // A null URL falls back to ENV_PROD.
            endpointUrl = url ?: ENV_PROD
        }
        // Push registration is redone after the endpoint changes.
        profileHelper.registerDeviceForPushNotifications()
    }

    private fun setToken(token: String?) {
        // A null token falls back to the configured newspaper token.
        val newspaperToken = token ?: appConfiguration.secureConfiguration.newsPaperToken
        environmentRepository.customNewspaperToken = newspaperToken
    }

    private fun restartApp() {
        // relaunch the app from its launcher entry and terminate the current process
        val launchIntent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
        // CLEAR_TOP with CLEAR_TASK starts the launcher activity in a fresh task, dropping the
        // current stack before exitProcess(0) kills this process.
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(launchIntent)
        exitProcess(0)
    }

    private fun setupBackgroundImage() {
        try {
            val imageFileStream = assets.open(imageForScreenRatio())
            val sampledBitmap = decodeSampledBitmapFromInputStream(imageFileStream,
                getScreenWidth(),
                getScreenWidth()
            )
            bgImageView.setImageBitmap(sampledBitmap)
        } catch (ignore: Throwable) {
        }
    }

    private fun loadImage(path: String) {
        try {
            val imageFileStream = assets.open(path)
            // use closes the stream even if decoding fails; a missing asset throws IOException,
            // which is swallowed and leaves the current image in place.
            val drawable = imageFileStream.use { Drawable.createFromStream(it, null) }
            bgImageView.setImageDrawable(drawable)
        } catch (ignore: IOException) {
        }
    }

    private fun imageForScreenRatio(): String {
        return if (appConfiguration.clientFlavor == "innbygger") {
            // Height over width, so a 1080x2160 screen gives 2.0 and picks the high image, while
            // 1080x1920 gives about 1.78 and picks the other one.
            if (getScreenRatio() >= 1.8) {
                "onboarding_bg_high.png"
            } else {
                "onboarding_bg_r.png"
            }
        } else {
            "onboarding_bg_n.png"
        }
    }

    private fun getScreenRatio(): Double {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        return dm.heightPixels.toDouble() / dm.widthPixels
    }

    companion object {
        val TAG: String = WelcomeActivity::class.java.simpleName
    }
}

/**
 * Picks a power-of-two downsampling factor from the bounds in options; if neither dimension
 * exceeds the request it stays 1. For 4000x3000 with 1080x1080 requested: halves are 2000x1500,
 * 2000/1 and 1500/1 both reach 1080 so it becomes 2, then 2000/2 = 1000 falls short and 2 is
 * returned.
 */
fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int = options.run {
    val (height: Int, width: Int) = outHeight to outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2

        // The factor only doubles while both halved sides still meet the request, so the decoded
        // bitmap never ends up smaller than requested.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}

/**
 * Returns null if BitmapFactory cannot decode the data. reset needs a stream with mark support;
 * otherwise InputStream.reset throws IOException.
 */
@Throws(IOException::class)
fun decodeSampledBitmapFromInputStream(stream: InputStream, reqWidth: Int, reqHeight: Int): Bitmap? {
    return BitmapFactory.Options().run {
        // First pass reads only the bounds, then the stream is rewound for the real decode
        inJustDecodeBounds = true
        BitmapFactory.decodeStream(stream, Rect(), this)
        inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
        inJustDecodeBounds = false
        stream.reset()
        BitmapFactory.decodeStream(stream, Rect(), this)
    }
}

/**
 * Reports the default display's width in pixels.
 */
fun Activity.getScreenWidth(): Int {
    val size = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(size)
    return size.widthPixels
}
