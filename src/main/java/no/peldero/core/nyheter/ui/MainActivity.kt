/*
 * Runs the app's main screen. It loads a side menu from a remote source into a drawer, then swaps
 * feed, pager or city-pulse fragments into one container as menu items are picked. onCreate runs
 * in a set order: Firebase attribution, an auth gate, window insets, toolbar, FAB and drawer
 * setup, a Play services check, the menu load, push intent handling and an optional beacon consent
 * prompt. Only after all that does it start collecting PagerViewModel flows. The chosen menu item
 * is kept in mCurrentSideMenuItem, which then steers the toolbar logo versus title, section
 * analytics in onStart, and the back-press fallback to the first menu item.
 */
package no.peldero.core.nyheter.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Calendar
import kotlinx.coroutines.flow.collect
import no.peldero.core.LocationPermissionHelper
import no.peldero.core.R
import no.peldero.core.citypulse.ui.CityPulseFeedFragment
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.AuthConfiguration
import no.peldero.core.configuration.BeaconConfiguration
import no.peldero.core.configuration.FeatureConfiguration
import no.peldero.core.doOnApplyWindowInsets
import no.peldero.core.feed.FeedFragment
import no.peldero.core.feed.pager.PagerFragment
import no.peldero.core.feed.pager.PagerViewModel
import no.peldero.core.nyheter.auth.microsoft.AuthRepository
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.nyheter.core.NyheterCore
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.features.fluxloop.ConsentDialog
import no.peldero.core.nyheter.network.NetworkApi
import no.peldero.core.nyheter.pinch.PinchRepository
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.SideMenu
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.helpers.ServiceUrlsHelper
import no.peldero.core.nyheter.skeletonlib.ui.fragments.BaseFragment
import no.peldero.core.nyheter.ui.assistant.AssistantActivity
import no.peldero.core.nyheter.ui.auth.microsoft.SplashActivity
import no.peldero.core.nyheter.ui.sidemenu.MenuItemClickListener
import no.peldero.core.nyheter.ui.sidemenu.MenuLoader
import no.peldero.core.nyheter.ui.sidemenu.VerticalMenuLayout
import no.peldero.core.push.helper.PushClickHelper
import no.peldero.core.push.model.PushItem
import no.peldero.core.userprofile.UserProfileActivity
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.external.viewPagerIndicator.LinePageIndicator
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainActivity : AppBaseActivity() {

    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()

    private val pagerViewModel: PagerViewModel by viewModel()

    private val pushClickHelper: PushClickHelper by inject()
    private val menuLoader: MenuLoader by inject()

    private val userProfileStorage: UserProfileStorage by inject()

    private val appConfiguration: AppConfiguration by inject()

    /**
     * Each is read from appConfiguration on first use, not at construction, so the injected
     * configuration is resolved only when one of them is needed.
     */
    private val beaconConfiguration: BeaconConfiguration by lazy { appConfiguration.beaconConfiguration }
    private val featureConfiguration: FeatureConfiguration by lazy { appConfiguration.featureConfiguration }
    private val authConfiguration: AuthConfiguration by lazy { appConfiguration.authConfiguration }

    /**
     * Runs with the outcome of a location permission request. A grant is tracked and the beacon
     * service is started; a refusal is recorded in PinchRepository, whose isTimeToAsk decides
     * whether initBeaconService prompts again.
     */
    private val permissionResultListener: (Boolean) -> Unit = { granted ->
        if (granted) {
            analyticsTrackerManager.trackPermissionGranted(
                AnalyticsConstants.PermissionType.Location, AnalyticsConstants.EventContext.Feed
            )
            startBeaconService()
        } else {
            PinchRepository.setPermissionRefused(true)
        }
    }

    /**
     * Built lazily because it needs the activity instance. The same helper is shared by
     * initBeaconService, onStart (settings return) and onRequestPermissionsResult.
     */
    private val locationPermissionHelper by lazy {
        LocationPermissionHelper(
            this,
            permissionResultListener
        )
    }

    private val apiService: NetworkApi by inject()

    /**
     * First entry of the loaded menu, used by onBackPressed as the place to return to; it stays
     * null until populateMenu runs or when the menu is empty.
     */
    private var mainItem: SideMenuItem? = null
    /**
     * Last Play services error dialog shown, kept so checkPlayServices can tell if one is still
     * open.
     */
    private var playServicesDialog: Dialog? = null
    /**
     * Closes the drawer before acting on the tapped item, so the new content is not hidden behind
     * the open drawer.
     */
    private val mDrawerMenuItemClickListener = object : MenuItemClickListener {
        override fun onClick(view: View, sideMenuItem: SideMenuItem) {
            val drawerLayout = findViewById<DrawerLayout>(R.id.mainDrawer)
            drawerLayout.closeDrawer(findViewById<View>(R.id.leftDrawerLayout))
            handleMenuItemClick(sideMenuItem)
        }

    }

    var feedName: String = ""


    override fun inflateLayout() {
        setContentView(R.layout.activity_main)
    }

    /**
     * Menu item whose content is on screen. URL items never replace it, so after opening a link it
     * still names the previous section. It is read by onStart, onBackPressed and setCustomTitle.
     */
    private var mCurrentSideMenuItem: SideMenuItem? = null

    /**
     * Returns false only when the configuration blocks unauthorized users and AuthRepository
     * reports no authorization. In that case it starts SplashActivity with the incoming intent's
     * extras bundled under SplashActivity.EXTRAS and finishes this activity, so callers must stop
     * their own work.
     */
    private fun checkAuth(intent: Intent?): Boolean {
        if (authConfiguration.blockUnauthorizedUsers && !AuthRepository.isAuthorized) {
            startActivity(
                Intent(this, SplashActivity::class.java).putExtras(bundleOf(
                    SplashActivity.EXTRAS to intent?.extras
                ))
            )
            finish()
            return false
        }
        return true
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before the auth gate, so dynamic-link attribution is recorded even when the user
        // is sent to the splash screen.
        initFirebase()

        // Everything below touches views or starts work, which is skipped once the activity is
        // finishing.
        if (!checkAuth(intent)) return

        // Masks the branding color with 0x44000000, which clears all RGB bits and keeps only those
        // alpha bits; an opaque 0xFF1A73E8 becomes 0x44000000.
        val unselectedColor = ContextCompat.getColor(this, R.color.brandingPrimary).and(0x44000000)
        findViewById<View>(R.id.toolbarLayout).findViewById<LinePageIndicator>(R.id.indicator)
            .setUnselectedColor(unselectedColor)

        // Adds the status bar height to the toolbar's top padding. The drawer's scroll view gets
        // both the status bar and navigation bar heights. The scrim is sized to the system bars'
        // top inset. The insets are returned unconsumed so other listeners still receive them.
        toolbar.doOnApplyWindowInsets { view, insets, initialState ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val navigationBarHeight =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            view.updatePadding(top = initialState.top + statusBarHeight)
            findViewById<ScrollView>(R.id.svMenu).updatePadding(
                top = initialState.top + statusBarHeight,
                bottom = initialState.bottom + navigationBarHeight
            )

            val statusBarScrim = findViewById<View>(R.id.status_bar_scrim)
            statusBarScrim.updateLayoutParams {
                height =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            }

            insets
        }

        // Home starts as the drawer icon; onBackStackChanged swaps it to a back arrow while there
        // is back stack.
        setSupportActionBar(findViewById<View>(R.id.toolbarLayout).findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_24dp)
        initFab()
        initLeftDrawer()

        pagerViewModel.shouldShowToolbarLogo()

        // Also rerun in onResume; a resolvable failure shows a dialog, and an unresolvable one
        // finishes the activity.
        checkPlayServices()
        loadAppMenu()
        handleIntent(intent)


        // The consent prompt is only considered on builds that support beacons; initBeaconService
        // applies further conditions.
        if (beaconConfiguration.supportBeacon) {
            initBeaconService()
        }

        // Each collector runs only while the activity is resumed and suspends otherwise. The
        // stored pager position is what setCustomTitle uses to pick logo or title.
        lifecycleScope.launchWhenResumed {
            pagerViewModel.currentPagerPosition.collect {
                currentPagerPosition = it
            }
        }

        lifecycleScope.launchWhenResumed {
            pagerViewModel.currentPagerTitle.collect {
                setCustomTitle(it)
            }
        }

        // The emitted value is ignored; any emission means show the logo, and the next block means
        // show the title.
        lifecycleScope.launchWhenResumed {
            pagerViewModel.showToolbarLogo.collect {
                showTextLogo()
            }
        }

        lifecycleScope.launchWhenResumed {
            pagerViewModel.showToolbarTitle.collect {
                hideTextLogo()
            }
        }
    }

    /**
     * With a custom assistant, the FAB gets its icon and color, is shown, and has its bottom
     * margin lifted above the system bar. Example: density 2.0, initial bottom 0 and a 48 px bar
     * give 20 + 0 + 48 = 68 px. The click listener is set in every case, but fabClick acts only
     * with an assistant.
     */
    private fun initFab() {
        if (featureConfiguration.hasCustomAssistant) {
            findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_kari)
            findViewById<FloatingActionButton>(R.id.fab).setBackgroundResource(R.color.assistant_color)
            val assistantButton = findViewById<FloatingActionButton>(R.id.fab)
            assistantButton.doOnApplyWindowInsets { view, insets, initialState ->
                val bottomNavigation =
                    (10 * resources.displayMetrics.density).toInt() + initialState.bottom + insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                    ).bottom
                view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    setMargins(leftMargin, topMargin, rightMargin, bottomNavigation)
                }
                insets
            }
            findViewById<FloatingActionButton>(R.id.fab).show()
        }
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { fabClick() }
    }

    /**
     * Prompts only when PinchRepository says it is time to ask and the helper still lacks a
     * location permission.
     */
    private fun initBeaconService() {
        if (!PinchRepository.isTimeToAsk() || locationPermissionHelper.hasAllPermissions) {
            return
        }
        showConsentDialog()
    }

    /**
     * Mirrors PagerViewModel.currentPagerPosition while resumed; 0 is the first tab.
     */
    var currentPagerPosition = 0

    /**
     * Shows a non-cancelable pre-permission dialog, so the user must pick a button. Positive
     * tracks the confirmation, hands the beacon service a messaging id only when push is enabled
     * (null otherwise), and then requests location permission. Negative tracks the dismissal and
     * defers the next ask through PinchRepository.later().
     */
    private fun showConsentDialog() {
        val dialog = ConsentDialog.newInstance(
            R.string.bluetooth__consent_dialog__title,
            R.string.bluetooth__consent_dialog__text,
            R.string.bluetooth__consent_dialog__button_positive,
            R.string.bluetooth__consent_dialog__button_negative,
            {
                analyticsTrackerManager.trackPermissionPreAuthConfirmed(
                    AnalyticsConstants.PermissionType.Location,
                    AnalyticsConstants.EventContext.Feed
                )
                beaconConfiguration.beaconService?.setMessagingId(if (userProfileStorage.userProfile.pushNotificationsEnabled) NyheterCore.getDeviceId() else null)
                askPinchPermissions()
            },
            {
                analyticsTrackerManager.trackPermissionPreAuthDismissed(
                    AnalyticsConstants.PermissionType.Location,
                    AnalyticsConstants.EventContext.Feed
                )
                PinchRepository.later()
            })


        // Removes any fragment still tagged "dialog" so two prompts never stack. Adding to the
        // back stack makes backStackEntryCount non-zero while the dialog is present, which
        // hasBackStack and homeButtonClick read.
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        dialog.isCancelable = false

        dialog.show(ft, "dialog")

        analyticsTrackerManager.trackPermissionPreAuthPresented(
            AnalyticsConstants.PermissionType.Location, AnalyticsConstants.EventContext.Feed
        )
    }

    private fun askPinchPermissions() {
        locationPermissionHelper.requestPermissions()
    }

    private fun startBeaconService() {
        beaconConfiguration.beaconService?.start()
    }

    private var mCurrentFragmentTitle: String? = null

    /**
     * Records a section visit each time the screen becomes visible, except for pager sections.
     */
    override fun onStart() {
        super.onStart()
        if (mCurrentSideMenuItem?.type != MenuItemType.PAGER) {
            mCurrentSideMenuItem?.let { section ->
                analyticsTrackerManager.trackSectionVisited(section.name)
            }
        }

        // Handles a return from the system app settings screen; if permission is now granted, the
        // beacon service starts.
        locationPermissionHelper.processAppSettingsActivityResult {
            if (it) startBeaconService()
        }
    }

    /**
     * The token read is wrapped because FirebaseMessaging.getInstance throws IllegalStateException
     * when Firebase is not initialized; that case is ignored.
     */
    private fun initFirebase() {
        try {
            FirebaseMessaging.getInstance().token
        } catch (e: IllegalStateException) {
        }

        // Reads campaign data nested under "scionData" then "_cmp" in the dynamic link's
        // extensions. Each present value among source, medium and campaign becomes a UTM user
        // property. A "referrer_id" query parameter is reported through registerInstall, and both
        // its result and its errors are ignored, as is a failure to resolve the link.
        Firebase.dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.extensions?.getBundle("scionData")?.getBundle("_cmp")
                    ?.run {
                        getString("source")?.let {
                            analyticsTrackerManager.trackUserProperty(
                                AnalyticsConstants.UserProperty.UTMSource, it
                            )
                        }
                        getString("medium")?.let {
                            analyticsTrackerManager.trackUserProperty(
                                AnalyticsConstants.UserProperty.UTMMedium, it
                            )
                        }
                        getString("campaign")?.let {
                            analyticsTrackerManager.trackUserProperty(
                                AnalyticsConstants.UserProperty.UTMCampaign, it
                            )
                        }
                    }

                pendingDynamicLinkData?.link?.getQueryParameter("referrer_id")?.let {
                    Log.d(TAG, "referrer_id: $it")
                    apiService.registerInstall(it).subscribe({ }, {})
                }
            }.addOnFailureListener(this) { }
    }

    private fun initLeftDrawer() {
        findViewById<View>(R.id.leftDrawerLayout).findViewById<View>(R.id.menuFooter)
            .findViewById<TextView>(R.id.tvLine4).text =
            getString(R.string.menu_footer_line4, getString(R.string.app_name), Calendar.getInstance().time)

        val menuFooter = findViewById<View>(R.id.leftDrawerLayout).findViewById<View>(R.id.menuFooter)
        menuFooter.findViewById<TextView>(R.id.tvLine1).visibility = if (TextUtils.isEmpty(menuFooter.findViewById<TextView>(R.id.tvLine1).text)) View.GONE else View.VISIBLE
        menuFooter.findViewById<TextView>(R.id.tvLine2).visibility = if (TextUtils.isEmpty(menuFooter.findViewById<TextView>(R.id.tvLine2).text)) View.GONE else View.VISIBLE
        menuFooter.findViewById<TextView>(R.id.tvLine3).visibility = if (TextUtils.isEmpty(menuFooter.findViewById<TextView>(R.id.tvLine3).text)) View.GONE else View.VISIBLE
        menuFooter.findViewById<TextView>(R.id.tvLine4).visibility = if (TextUtils.isEmpty(menuFooter.findViewById<TextView>(R.id.tvLine4).text)) View.GONE else View.VISIBLE
        menuFooter.findViewById<TextView>(R.id.tvLine5).visibility = if (TextUtils.isEmpty(menuFooter.findViewById<TextView>(R.id.tvLine5).text)) View.GONE else View.VISIBLE

        findViewById<View>(R.id.leftDrawerLayout).findViewById<ViewGroup>(R.id.menuFooter).children.forEach {
            (it as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun Bundle.toMap(): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        for (key in keySet()) {
            map[key] = getString(key)
        }
        return map
    }

    /**
     * Also reached from onNewIntent, so the auth gate is re-applied to every new intent. A
     * parcelable PushItem under "push_payload_extra" is passed on to pushClickHelper.
     */
    private fun handleIntent(intent: Intent?) {
        if (!checkAuth(intent)) return
        if (intent != null && intent.hasExtra("push_payload_extra")) {
            intent.getParcelableExtra<PushItem>("push_payload_extra")?.let { pushClickHelper.pushClickReceived(this, it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper matches the request code against its own request.
        locationPermissionHelper.processRequestPermissionResult(requestCode)
    }

    /**
     * Shows the spinner and clears any earlier error. The menu is fetched on the IO scheduler and
     * delivered on the main thread. A response without data.mainMenu and a thrown error both end
     * on the error screen, whose refresh button calls this method again. The subscription goes
     * into mCompositeSubscription.
     */
    @SuppressLint("CheckResult")
    private fun loadAppMenu() {
        showSpinner()
        hideErrorScreen()

        val subscription = menuLoader.mainMenuLoad()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideSpinner()
                if (response?.data?.mainMenu == null) {
                    showErrorScreen()
                    return@subscribe
                }

                populateMenu(response.data.mainMenu)
                hideErrorScreen()
            }) { e ->
                Log.e(TAG, "Error menu loading", e)
                hideSpinner()
                showErrorScreen()
            }
        mCompositeSubscription.add(subscription)
    }

    /**
     * Guarantees that a non-empty menu has a default entry: for [A, B, C] with none flagged, A
     * becomes default. mainItem is always the first entry even when a later one is flagged
     * default, and it is null for an empty array.
     */
    private fun populateMenu(items: Array<SideMenuItem>) {
        if (items.isNotEmpty()) {
            val defaultFound = items.any { it.isDefault }
            if (!defaultFound) items[0].isDefault = true
        }
        mainItem = items.firstOrNull()
        val menu = SideMenu(items)
        menuLoader.buildMenu(
            menu,
            findViewById<View>(R.id.leftDrawerLayout).findViewById<VerticalMenuLayout>(R.id.llMenu),
            mDrawerMenuItemClickListener,
            null
        )
    }

    private fun showSpinner() {
        findViewById<ProgressBar>(R.id.spinner).visibility = View.VISIBLE
    }

    private fun hideSpinner() {
        findViewById<ProgressBar>(R.id.spinner).visibility = View.GONE
    }

    /**
     * Null checks let layouts without the error view or refresh button pass silently; each call
     * sets the refresh listener again.
     */
    private fun showErrorScreen() {
        val errorView = findViewById<View>(R.id.rlErrMessage)
        if (errorView != null) {
            errorView.visibility = View.VISIBLE
            val ivRefresh = errorView.findViewById<View>(R.id.ibRefresh)
            if (ivRefresh != null) {
                ivRefresh.setOnClickListener { loadAppMenu() }
            }
        }
    }

    private fun hideErrorScreen() {
        val errorView = findViewById<View>(R.id.rlErrMessage)
        if (errorView != null) {
            errorView.visibility = View.GONE
        }
    }

    //================================================================================
    // Backstack
    //================================================================================
    override fun hasBackStack(): Boolean {
        return supportFragmentManager.backStackEntryCount > 0
    }

    /**
     * Shows a back arrow when either the container fragment reports its own back stack or the
     * activity's fragment manager has entries; otherwise it shows the menu icon.
     */
    override fun onBackStackChanged() {
        val appFragment = supportFragmentManager.findFragmentById(R.id.container)
        val effectiveBackStack = if (appFragment is BackStackInterface) {
            appFragment.hasBackStack()
        } else {
            false
        }
        if (effectiveBackStack || hasBackStack()) {
            setHomeIcon(R.drawable.ic_arrow_back)
        } else {
            setHomeIcon(R.drawable.ic_menu_24dp)
        }
    }

    /**
     * A null item or an item with a null type does nothing. Every non-pager type is tracked as a
     * section visit and resets the title to normal case and weight; PAGER instead sets bold caps.
     */
    private fun handleMenuItemClick(sideMenuItem: SideMenuItem?) {
        sideMenuItem?.let {
            sideMenuItem.type?.let { itemType ->
                if (itemType != MenuItemType.PAGER) {
                    analyticsTrackerManager.trackSectionVisited(sideMenuItem.name)
                    mTvCustomTitle.isAllCaps = false
                    mTvCustomTitle.setTypeface(null, Typeface.NORMAL)
                }
                when (itemType) {
                    MenuItemType.FEED -> {
                        mCurrentSideMenuItem = sideMenuItem
                        findViewById<View>(R.id.toolbarLayout).findViewById<LinePageIndicator>(R.id.indicator).visibility =
                            View.GONE
                        showFeedFragment(sideMenuItem)
                    }

                    MenuItemType.PAGER -> {
                        mCurrentSideMenuItem = sideMenuItem
                        mTvCustomTitle.isAllCaps = true
                        mTvCustomTitle.setTypeface(null, Typeface.BOLD)

                        // Pager tabs come from the item's children; an item without children gives
                        // the pager an empty list.
                        val sideMenuItems = sideMenuItem.children?.toMutableList() ?: mutableListOf()
                        val pagerFragment = PagerFragment()
                        pagerFragment.sideMenuItem = sideMenuItems
                        startFragment(pagerFragment, null)
                    }

                    // Tries ServiceUrlsHelper first and falls back to the in-app web screen when
                    // it is not handled. The menu selection is reverted with setPrevious and
                    // mCurrentSideMenuItem is left unchanged, since a URL does not replace the
                    // shown content.
                    MenuItemType.URL -> {
                        val handled = try {
                            ServiceUrlsHelper.handleServiceUrl(this, sideMenuItem.url)
                        } catch (e: ActivityNotFoundException) {
                            // If no activity can take the URL, it opens in the web screen below.
                            false
                        }
                        if (!handled) {
                            val url = sideMenuItem.url
                            if (url != null) {
                                AppWebActivity.open(this, url)
                            }
                        }
                        findViewById<VerticalMenuLayout>(R.id.llMenu).setPrevious()

                        // Restores bold caps for a default current item, undoing the reset done
                        // above for non-pager types.
                        mCurrentSideMenuItem?.let {
                            if (it.isDefault) {
                                mTvCustomTitle.isAllCaps = true
                                mTvCustomTitle.setTypeface(null, Typeface.BOLD)
                            }
                        }
                    }
                    MenuItemType.CITY_PULSE -> {
                        mCurrentSideMenuItem = sideMenuItem
                        showCityPulse(sideMenuItem)
                        findViewById<View>(R.id.toolbarLayout).findViewById<LinePageIndicator>(R.id.indicator).visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views' space in the toolbar, so switching between logo
     * and title does not shift the layout.
     */
    internal fun showTextLogo() {
        val toolbarLayout = findViewById<View>(R.id.toolbarLayout)
        val imageView = toolbarLayout.findViewById<ImageView>(R.id.ivTextLogo)
        imageView.visibility = View.VISIBLE

        val textView = toolbarLayout.findViewById<TextView>(R.id.tvToolbarTitle)
        textView.visibility = View.INVISIBLE
    }

    internal fun hideTextLogo() {
        val toolbarLayout = findViewById<View>(R.id.toolbarLayout)
        val imageView = toolbarLayout.findViewById<ImageView>(R.id.ivTextLogo)
        imageView.visibility = View.INVISIBLE

        val textView = toolbarLayout.findViewById<TextView>(R.id.tvToolbarTitle)
        textView.visibility = View.VISIBLE
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            homeButtonClick()
            return true
        }

        if (id == R.id.action_user_profile) {
            startActivity(Intent(this, UserProfileActivity::class.java))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * With an empty activity back stack the home button toggles the drawer; otherwise it acts as
     * back.
     */
    private fun homeButtonClick() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            val drawerLayout = findViewById<DrawerLayout>(R.id.mainDrawer)
            if (drawerLayout.isDrawerOpen(findViewById<View>(R.id.leftDrawerLayout))) {
                drawerLayout.closeDrawer(findViewById<View>(R.id.leftDrawerLayout))
            } else {
                drawerLayout.openDrawer(findViewById<View>(R.id.leftDrawerLayout))
            }
        } else {
            onBackPressed()
        }
    }

    /**
     * Passes name, url and isDefault to the feed as a Feed parcel under "FEED_OBJ". Without a
     * custom assistant the FAB is hidden.
     */
    private fun showFeedFragment(sideMenuItem: SideMenuItem) {
        val feedFragment = FeedFragment()
        val fragmentArgs = Bundle()
        fragmentArgs.putParcelable("FEED_OBJ", Feed(sideMenuItem.name, sideMenuItem.url, sideMenuItem.isDefault))
        feedFragment.arguments = fragmentArgs
        startFragment(feedFragment, null)
        if (!featureConfiguration.hasCustomAssistant) {
            findViewById<FloatingActionButton>(R.id.fab).hide()
        }

    }

    /**
     * Passes url and name under "URL" and "FEED_NAME" through updateArgs; the FAB rule matches
     * showFeedFragment.
     */
    private fun showCityPulse(sideMenuItem: SideMenuItem) {
        val feedFragment = CityPulseFeedFragment()
        val fragmentArgs = Bundle()
        fragmentArgs.putString("URL", sideMenuItem.url)
        fragmentArgs.putString("FEED_NAME", sideMenuItem.name)
        feedFragment.updateArgs(fragmentArgs)
        startFragment(feedFragment, null)
        if (!featureConfiguration.hasCustomAssistant) {
            findViewById<FloatingActionButton>(R.id.fab).hide()
        }
    }

    /**
     * Skips a fragment already added. Adds a back-stack entry only for a non-empty name, and every
     * call here passes null, so menu navigation creates none. Pending transactions run right away
     * so the fragment is attached before its currentFragmentTitle is read.
     */
    private fun startFragment(fragment: BaseFragment, backstack: String?) {
        if (fragment.isAdded) {
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (!TextUtils.isEmpty(backstack)) {
            fragmentTransaction.addToBackStack(backstack)
        }
        fragmentTransaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
        mCurrentFragmentTitle = fragment.currentFragmentTitle
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The activity reports that it does not handle back itself.
     */
    override fun onTryBackPress(): Boolean {
        return false
    }

    /**
     * Pops the back stack when the container fragment is hidden, or is a BackStackInterface whose
     * onTryBackPress returns false, and entries exist. Otherwise a non-default current item leads
     * back to mainItem at pager position 0 with the first menu entry selected. A default item
     * whose fragment returned false stays put, and any remaining case falls through to the system
     * back.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        val fragmentNotHandled = fragment is BackStackInterface && !fragment.onTryBackPress()
        if (fragment != null && (!fragment.isVisible || fragmentNotHandled) && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (mCurrentSideMenuItem != null && mCurrentSideMenuItem?.isDefault == false) {
            pagerViewModel.setPagePosition(0)
            handleMenuItemClick(mainItem)
            findViewById<VerticalMenuLayout>(R.id.llMenu).selectIndex(0)
        } else if (mCurrentSideMenuItem?.isDefault == true && fragmentNotHandled) {
            // Stay on the default item
        } else {
            super.onBackPressed()
        }
    }

    private fun fabClick() {
        if (featureConfiguration.hasCustomAssistant) {
            val assistantIntent = Intent(this, AssistantActivity::class.java)
            startActivity(assistantIntent)
        }
    }

    /**
     * A resolvable failure shows Google's error dialog unless one from an earlier call is still
     * showing. An unresolvable one finishes the activity.
     */
    private fun checkPlayServices() {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // A dialog still showing, as onCreate's is at the first onResume, is not stacked.
                if (playServicesDialog?.isShowing == true) return
                val dialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST)
                dialog?.show()
                playServicesDialog = dialog
            } else {
                Log.i(TAG, "This device is not supported.")
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkPlayServices()
    }

    companion object {

        private const val TAG = "MainActivity"

        /**
         * Request code given to the Play services error dialog.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }

    /**
     * For the default item, a pager shows the text title on any tab but the first and the logo on
     * tab 0; a default non-pager item shows the logo. A non-default item always shows the title.
     * Example: default pager on tab 2 gives the title. The base class then sets the text.
     */
    override fun setCustomTitle(currentTitle: String?) {
        if (mCurrentSideMenuItem?.isDefault == true) {
            if (mCurrentSideMenuItem?.type == MenuItemType.PAGER && currentPagerPosition != 0) {
                pagerViewModel.shouldShowToolbarTitle()
            } else {
                pagerViewModel.shouldShowToolbarLogo()
            }
        } else {
            pagerViewModel.shouldShowToolbarTitle()
        }
        super.setCustomTitle(currentTitle)
    }

    /**
     * Resolves the resource and goes through the String overload, so the logo or title choice
     * applies too.
     */
    override fun setCustomTitle(titleResource: Int) {
        setCustomTitle(getString(titleResource))
    }
}
