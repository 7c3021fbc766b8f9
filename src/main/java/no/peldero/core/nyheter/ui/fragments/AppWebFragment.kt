/*
 * Runs a WebView screen on top of WebFragment. A custom chrome client shows load progress, answers
 * file-chooser requests with a gallery picker plus an optional camera capture, and grants
 * geolocation to pages once location permission is held. Titles come from finished pages, received
 * titles, a JavaScript bridge and a parcelable Trackable argument, and all of them pass through
 * setLastTitle and setCustomTitle. The chooser callback and camera Uri are kept from
 * onShowFileChooser until onActivityResult, and the geolocation origin and callback from the
 * prompt until onRequestPermissionsResult. Document links are rewritten through DocUrlHelper
 * before they load.
 */
package no.peldero.core.nyheter.ui.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URISyntaxException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

import org.koin.android.ext.android.inject

import no.peldero.core.LocationPermissionHelper
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.base.ExceptionsReporter
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.skeletonlib.ui.fragments.DocUrlHelper
import no.peldero.core.nyheter.skeletonlib.ui.fragments.WebFragment
import no.peldero.core.nyheter.ui.AppWebActivity

open class AppWebFragment : WebFragment() {

    private val appConfiguration: AppConfiguration by
        inject<AppConfiguration>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * Created on first use, which is the geolocation prompt; requireActivity throws if the
     * fragment is detached at that moment.
     */
    private val locationPermissionHelper: LocationPermissionHelper by lazy {
        requireActivity().let { LocationPermissionHelper(it) }
    }

    /**
     * Holds the first URL seen, either from shouldOverrideUrlLoading or from the decoded trackable
     * start URL, and is only assigned while still null.
     */
    protected var startLink: String? = null
    /**
     * Content Uri of the temp file the camera is told to write to; onActivityResult reads it when
     * the result carries no data.
     */
    private var mCameraPhotoPath: Uri? = null
    /**
     * The one outstanding file-chooser request from the WebView; it is answered and cleared in
     * onActivityResult.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Origin and callback are kept only while a location permission request (code 1000) is
     * pending.
     */
    private var mGeoLocationRequestOrigin: String? = null
    private var mGeoLocationCallback: GeolocationPermissions.Callback? = null
    /**
     * When its title is non-empty, setCustomTitle shows that title instead of whatever title was
     * passed in.
     */
    private var mTrackable: Trackable? = null
    private var mLastTitle: String? = null
    /**
     * When non-empty, setCustomTitle(String) ignores every title change, and setCustomTitle(Int)
     * shows this value.
     */
    private var inPagerTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inPagerTitle = arguments?.getString("IN_PAGER", null)
    }

    /**
     * Reads the cookie header for url, splits it on "; " and overwrites each cookie name with an
     * empty value scoped to the fixed domain. For example, "a=1; b=2" leads to setCookie(url, "a=;
     * Domain=trailmap.example") and the same for b. A null header becomes one empty entry and is
     * skipped, as is any entry without '='.
     */
    open fun deleteCookies(url: String?) {
        val domain = "trailmap.example"
        val cookieManager = CookieManager.getInstance()

        try {
            val cookies = cookieManager.getCookie(url).orEmpty().split("; ")

            for (cookie in cookies) {

                if (cookie.isEmpty()) {
                    continue
                }

                val separator = cookie.indexOf('=')
                if (separator == -1) {
                    continue
                }

                val cookieName = cookie.substring(0, separator)

                cookieManager.setCookie(url, "$cookieName=; Domain=$domain")
            }
        } catch (e: URISyntaxException) {
            Log.e("TAG", "Message", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Dynamic title section
        setLastTitle("")
        // Pull-to-refresh is off; reloading goes through the ibRefresh button and refreshClick
        // instead.
        mSwipeRefreshLayout?.isEnabled = false

        // Page scripts can call JsBridge.setTitleByJs(title) to change the screen title.
        webView.addJavascriptInterface(JsBridge(), "JsBridge");

        val rlRoot = rootView?.findViewById<View?>(R.id.rlRoot)
        rlRoot?.applySafeInsets(true, true, true)

        webView.getSettings().setAllowFileAccess(true)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Any value below 100 shows the bar with that progress, and 100 hides it.
                if (newProgress in 0..99) {
                    mProgressBar.visibility = View.VISIBLE
                    mProgressBar.progress = newProgress
                } else {
                    mProgressBar.visibility = View.GONE
                }
            }

            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {

                // Any earlier pending request is answered with null before it is replaced, so it
                // is not left waiting.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback

                val takePictureIntent = tryToCreateCameraIntent()


                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.setType("image/*")

                // With a camera intent, the chooser offers it alongside the image picker;
                // otherwise the empty array adds no extra choice.
                var intentArray: Array<Intent?>
                if (takePictureIntent != null) {
                    intentArray = arrayOf(takePictureIntent)
                } else {
                    intentArray = arrayOfNulls(0)
                }

                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                // The picked or captured image comes back in onActivityResult under
                // INPUT_FILE_REQUEST_CODE.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)

                // Returning true tells the WebView that filePathCallback will be invoked later.
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?, callback: GeolocationPermissions.Callback?,
            ) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // Drops any earlier pending prompt so a late permission result cannot answer the
                // wrong origin.
                mGeoLocationRequestOrigin = null
                mGeoLocationCallback = null
                if (!locationPermissionHelper.hasForegroundPermission) {
                    mGeoLocationRequestOrigin = origin
                    mGeoLocationCallback = callback
                    // If permission is missing, the origin and callback are stored and answered in
                    // onRequestPermissionsResult; the false retain flag means the WebView does not
                    // remember the decision.
                    locationPermissionHelper.requestForegroundPermission(1000)
                } else {
                    callback?.invoke(origin, true, false)
                }
            }
        }

        val refreshButton = rootView?.findViewById<View>(R.id.ibRefresh)
        refreshButton?.setOnClickListener { this.refreshClick() }

        setCanRotate(true)

        CookieManager.getInstance().setAcceptCookie(true) // sets cookie behaviour
        CookieManager.getInstance()
            .setAcceptThirdPartyCookies(webView, true) // sets third party cookie behaviour

        return rootView
    }

    /**
     * Returns null when the photo file or its content Uri cannot be created, and with no host
     * activity or no camera app.
     */
    fun tryToCreateCameraIntent(): Intent? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val hostActivity = activity
        // resolveActivity returns null when no app can handle image capture, and the method then
        // returns null.
        if (hostActivity != null && takePictureIntent.resolveActivity(hostActivity.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Log.e(TAG, "Unable to create Image File", ex)
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The authority is the application ID. getUriForFile throws if no FileProvider
                    // with that authority covers the directory, and that exception is reported
                    // below, giving a null result.
                    mCameraPhotoPath = FileProvider.getUriForFile(
                        requireActivity(),
                        appConfiguration.applicationID,
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoPath);
                    return takePictureIntent
                } catch (ex: Exception) {
                    ExceptionsReporter.reportException(ex.stackTraceToString())
                }
            }
        } else {
            return null
        }
        return null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgressBar.progressDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.branded_progress)
    }

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.app_web_rfagment, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        // An empty grantResults, as happens when the request is interrupted, counts as denied.
        if (requestCode == 1000) {
            val hasPermission = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            mGeoLocationCallback?.invoke(
                mGeoLocationRequestOrigin, hasPermission, false
            )
        }
    }

    @Throws(IOException::class)
    private fun getPhotoFile(fileName: String): File {
        // This is app-specific external storage; if it is null, createTempFile falls back to the
        // default temp directory.
        val storageDir =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The file is created immediately, and its name is the prefix, then random digits, then
        // ".jpg".
        val image =
            File.createTempFile(fileName, /* prefix */".jpg", /* suffix */storageDir /* directory */)
        if (!image.exists() && !image.mkdirs()) {
            Log.d("APP_TAG", "failed to create directory")
        }

        return image
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The pattern gives an eight-digit date and six-digit time joined by '_', to the second,
        // in the default locale.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp"

        return getPhotoFile(imageFileName)
    }

    override fun onStartLinkOpen(url: String?) {
        super.onStartLinkOpen(url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        setCustomTitle(view.title)
        // The asset script runs after every finished load and again on every received title.
        runJsFromAssets("TitleFromMeta.js")
    }

    override fun updateModel(forceUpdate: Boolean) {
        // Returns early while the fragment is detached, because later steps need its arguments and
        // resources.
        if (!isAdded) {
            return
        }
        // Loading happens on first load or on a forced reload once data exists. forceUpdate=false
        // after a load does nothing. With a TRACKABLE argument, the trackable's URL is loaded
        // instead of the base loading.
        val isUpdatingWasForced = forceUpdate && (isDataWasLoaded == true)
        if (isUpdatingWasForced || !isDataWasLoaded) {
            val args = arguments
            if (args != null && args.containsKey("TRACKABLE")) {
                handleTrackable()
            } else {
                super.updateModel(forceUpdate)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // The start link is recorded before any rewriting. A document URL is loaded in this
        // WebView, using the original URL if getDocUrl returns null, and returning true stops the
        // WebView from loading the original itself.
        if (startLink == null) {
            startLink = url
        }
        if (DocUrlHelper.shouldOpenDoc(url)) {
            val docUrl = DocUrlHelper.getDocUrl(url) ?: url!!
            webView.loadUrl(docUrl)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun handleTrackable() {
        // Shows a loading title and the progress bar, and hides any error, before the trackable's
        // page replaces the current one.
        setLastTitle(R.string.core__content_state__loading_page)
        mRlErrMessage.visibility = View.GONE
        mProgressBar.visibility = View.VISIBLE
        mTrackable = arguments?.getParcelable(
            "TRACKABLE"
        )
        if (mTrackable != null) {
            if (!TextUtils.isEmpty(mTrackable!!.title)) {
                setLastTitle(mTrackable!!.title ?: "")
            }
            webView.stopLoading()
            var webUrl = mTrackable!!.startUrl
            try {
                webUrl = URLDecoder.decode(mTrackable!!.startUrl, "UTF-8")
                if (startLink == null) {
                    startLink = webUrl
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            val docUrl = DocUrlHelper.getDocUrl(webUrl)
            // A null start URL with no document rewrite throws here.
            webUrl = docUrl ?: webUrl!!
            webView.loadUrl(webUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the WebView and reapplies the last stored title when returning to the screen.
        webView.onResume()
        updateTitle()
    }

    protected open fun updateTitle() {
        if (!mLastTitle.isNullOrEmpty()) {
            setCustomTitle(mLastTitle)
        }
    }

    override fun onPause() {
        // The WebView is paused before the fragment's own pause.
        webView.onPause()
        super.onPause()
    }

    override fun onReceivedTitle(view: WebView?, title: String) {
        setCustomTitle(title)
        runJsFromAssets("TitleFromMeta.js")
    }

    /**
     * Links handed off by the base fragment open in a separate AppWebActivity.
     */
    override fun startWebActivity(url: String) {
        AppWebActivity.open(requireContext(), url)
    }

    /**
     * A forced update that reloads the trackable or the base content.
     */
    private fun refreshClick() {
        updateModel(true)
    }

    override fun openUrlWithHistory(url: String) {
        webView.loadUrlWithHistory(url)
    }

    private fun setLastTitle(titleRes: Int) {
        setLastTitle(getString(titleRes))
    }

    open fun setLastTitle(lastTitle: String) {
        // The title is stored so updateTitle can reapply it on resume or after a JavaScript
        // change.
        mLastTitle = lastTitle
        setCustomTitle(lastTitle)
    }

    /**
     * Checks run in this order: a pager title blocks every change, then an empty title is ignored,
     * then a non-empty trackable title wins. For example, trackable "News" with page title "Home"
     * shows "News".
     */
    override fun setCustomTitle(title: String?) {
        if (!inPagerTitle.isNullOrEmpty()) {
            return
        }

        if (title.isNullOrEmpty()) {
            return
        }
        // Prefer the trackable title if it exists:
        if (mTrackable?.title.isNullOrEmpty()) {
            super.setCustomTitle(title)
        } else {
            super.setCustomTitle(mTrackable?.title)
        }
    }

    /**
     * A resource-based title is turned into a string and goes through the same rules, unless a
     * pager title is set, in which case the pager title is shown.
     */
    override fun setCustomTitle(titleRes: Int) {
        if (!inPagerTitle.isNullOrEmpty()) {
            super.setCustomTitle(inPagerTitle)
        } else {
            setCustomTitle(activity?.getString(titleRes))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each result answers the pending callback once, which is then cleared. RESULT_OK with
        // data passes the picked Uri. RESULT_OK without data passes the camera Uri if one exists,
        // otherwise an empty array. Any other result passes an empty array.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                var list = mutableListOf<Uri>()
                if (data?.dataString == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        list.add(mCameraPhotoPath!!)
                    }
                } else {
                    val uri = Uri.parse(data.dataString)
                    list.add(uri)
                }
                mFilePathCallback?.onReceiveValue(list.toTypedArray())
            } else {
                mFilePathCallback?.onReceiveValue(arrayOf())
            }
            mFilePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onTryBackPress(): Boolean {
        // Back steps through WebView history first; false lets the caller handle the back press.
        if (webView.canGoBackOrig()) {
            webView.goBackOrig()
            return true
        }
        return false
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so title work is posted to
     * the UI thread. If no activity is attached, the title is dropped.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun setTitleByJs(title: String) {
            activity?.let {
                it.runOnUiThread {
                    setLastTitle(title)
                    updateTitle()
                }
            }
        }
    }

    companion object {
        private const val INPUT_FILE_REQUEST_CODE = 1
        private val TAG = AppWebFragment::class.java.simpleName
    }
}
