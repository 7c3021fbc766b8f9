/*
 * Hosts a web page inside a pager on top of WebFragment, loading either a Parcelable Trackable's
 * start URL from the arguments or the base content, and bridging WebView uploads, geolocation and
 * title changes to Android. Titles come from the page, a JavaScript bridge and the trackable's own
 * title, and all pass through setLastTitle and setCustomTitle. There, a non-empty IN_PAGER
 * argument blocks string titles and a non-empty trackable title overrides the page's. A file
 * upload goes from onShowFileChooser through a chooser activity to onActivityResult, which answers
 * the stored mFilePathCallback. A geolocation prompt is parked in two fields until
 * onRequestPermissionsResult answers request code 1000.
 */
package no.peldero.core.nyheter.ui.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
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
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.LazyThreadSafetyMode

import no.peldero.core.LocationPermissionHelper
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.base.ExceptionsReporter
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.skeletonlib.ui.fragments.DocUrlHelper
import no.peldero.core.nyheter.skeletonlib.ui.fragments.WebFragment
import no.peldero.core.nyheter.ui.AppWebActivity

import org.koin.android.ext.android.get

open class PagerWebFragment : WebFragment() {

    companion object {
        /**
         * Used both to launch the image chooser and to recognise its result in onActivityResult.
         */
        private const val INPUT_FILE_REQUEST_CODE = 1
        private const val TAG = "PagerWebFragment"
    }

    /**
     * Reapplied by updateTitle on resume and after each bridge call; an empty value means nothing
     * is reapplied.
     */
    private var mLastTitle: String? = null
    /**
     * At most one pending upload callback is kept; it is set to null once answered.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI handed to the camera app as its output, read in onActivityResult when the result
     * carries no data string.
     */
    private var mCameraPhotoPath: Uri? = null
    private var mTrackable: Trackable? = null
    /**
     * Holds the first URL seen, from shouldOverrideUrlLoading or a decoded trackable URL; it is
     * only assigned while still null.
     */
    private var startLink: String? = null
    /**
     * When non-empty, setCustomTitle(String) ignores every title and setCustomTitle(Int) shows
     * this text instead.
     */
    private var inPagerTitle: String? = null
    /**
     * These two fields keep a geolocation request until the permission result arrives; both are
     * reset at each new prompt.
     */
    private var mGeoLocationRequestOrigin: String? = null
    private var mGeoLocationCallback: GeolocationPermissions.Callback? = null

    /**
     * Lazy because requireActivity needs the fragment to be attached; it is first used inside the
     * geolocation prompt.
     */
    private val locationPermissionHelper by lazy { LocationPermissionHelper(requireActivity()) }

    /**
     * Resolved from Koin on first use; its applicationID serves as the FileProvider authority for
     * camera output.
     */
    private val appConfiguration: AppConfiguration by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AppConfiguration>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inPagerTitle = arguments?.getString("IN_PAGER")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // Resets mLastTitle to empty; setCustomTitle ignores empty titles, so the shown title
        // stays as it is.
        setLastTitle("")
        mSwipeRefreshLayout?.isEnabled = false
        // Lets page scripts call JsBridge.setTitleByJs; it is registered before any page is
        // loaded.
        webView.addJavascriptInterface(JsBridge(), "JsBridge")
        rootView.applySafeInsets(true, true, true)
        webView.settings.allowFileAccess = true
        webView.webChromeClient = object : WebChromeClient() {

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // A value of 45 shows the bar at 45; 100 (load finished) hides it.
                if (newProgress in 0..99) {
                    mProgressBar.visibility = View.VISIBLE
                    mProgressBar.progress = newProgress
                } else {
                    mProgressBar.visibility = View.GONE
                }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Double check that we don't have any existing callbacks
                if (mFilePathCallback != null) {
                    // Passing null cancels the earlier request so that WebView does not keep
                    // waiting on it before the new callback replaces it.
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback
                val takePictureIntent = tryToCreateCameraIntent()

                val contentSelectionIntent =
                    Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "image/*"
                // The camera appears as an extra chooser option only when tryToCreateCameraIntent
                // returned an intent.
                val extraIntents: Array<Parcelable> =
                    if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOf()
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    extraIntents
                )
                // Returning true tells WebView the callback will be answered later, in
                // onActivityResult.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // Cleared first so that an origin or callback left from an earlier prompt cannot
                // be answered by this permission result.
                mGeoLocationRequestOrigin = null
                mGeoLocationCallback = null

                if (!locationPermissionHelper.hasForegroundPermission) {
                    mGeoLocationRequestOrigin = origin
                    mGeoLocationCallback = callback

                    // Code 1000 must match the check in onRequestPermissionsResult.
                    locationPermissionHelper.requestForegroundPermission(1000)
                } else {
                    // Allows the origin, with retain set to false so WebView does not remember the
                    // decision.
                    callback?.invoke(origin, true, false)
                }
            }
        }

        root?.findViewById<View>(R.id.ibRefresh)?.setOnClickListener {
            refreshClick()
        }

        setCanRotate(true)

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        return root
    }

    /**
     * Returns a capture intent only when a camera app resolves it, the temp file is created and
     * FileProvider gives it a URI; otherwise returns null. On success it also stores
     * mCameraPhotoPath for onActivityResult.
     */
    fun tryToCreateCameraIntent(): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activity = activity
        // Ensure that there's a camera activity to handle the intent
        if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (e: IOException) {
                Log.e(TAG, "Unable to create Image File", e)
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // getUriForFile throws when no provider matches this authority or path; that
                    // case is reported and the method returns null.
                    mCameraPhotoPath = FileProvider.getUriForFile(
                        requireActivity(),
                        appConfiguration.applicationID,
                        photoFile
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoPath)
                    return intent
                } catch (e: Exception) {
                    ExceptionsReporter.reportException(e.stackTraceToString())
                }
            }
            return null
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here because mProgressBar is only available after the base view is created.
        mProgressBar.progressDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.branded_progress)
    }

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.app_web_rfagment, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Grants only when the first result is PERMISSION_GRANTED; an empty array from a cancelled
        // request counts as denied. If no callback was stored, nothing happens.
        if (requestCode == 1000) {
            mGeoLocationCallback?.invoke(
                mGeoLocationRequestOrigin,
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED,
                false
            )
        }
    }

    // Creates a temp file for a photo in the app's pictures directory given the fileName
    private fun getPhotoFile(fileName: String): File {
        // createTempFile inserts random characters between prefix and suffix, so names stay unique
        // even within the same second; a null directory makes it fall back to the default temp
        // directory.
        val file = File.createTempFile(
            fileName, /* prefix */
            ".jpg", /* suffix */
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        )
        if (!file.exists() && !file.mkdirs()) {
            Log.d("APP_TAG", "failed to create directory")
        }
        return file
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName: String = "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return getPhotoFile(imageFileName)
    }

    override fun onStartLinkOpen(url: String?) {
        super.onStartLinkOpen(url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)

        setCustomTitle(view.title)
        // Runs after the base finishes and the page title is applied.
        runJsFromAssets("TitleFromMeta.js")

    }

    override fun updateModel(forceUpdate: Boolean) {
        // Pages that are not attached or not the visible pager page are skipped;
        // setUserVisibleHint loads the trackable later.
        if (!isAdded || !userVisibleHint) return
        // Loads when nothing is loaded yet, or on a forced refresh; forceUpdate false after a load
        // does nothing.
        if ((forceUpdate && isDataWasLoaded) || !isDataWasLoaded) {
            if (arguments != null && arguments!!.containsKey("TRACKABLE")) {
                handleTrackable()
            } else {
                super.updateModel(forceUpdate)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (startLink == null) {
            startLink = url
        }
        // Loads the converted document URL in this WebView, or the original if conversion gives
        // null. Returning true skips the base handling.
        if (DocUrlHelper.shouldOpenDoc(url)) {
            val docUrl = DocUrlHelper.getDocUrl(url)
            webView.loadUrl(docUrl ?: url!!)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun handleTrackable() {
        setLastTitle(R.string.loading)
        mRlErrMessage.visibility = View.GONE
        mProgressBar.visibility = View.VISIBLE
        // A missing or null TRACKABLE leaves the loading title and progress bar as set above.
        mTrackable = arguments
            ?.getParcelable("TRACKABLE")

        if (mTrackable != null) {
            // A non-empty trackable title replaces the loading text at once.
            if (!TextUtils.isEmpty(mTrackable!!.title)) {
                setLastTitle(mTrackable!!.title ?: "")
            }
            // Stops any page still loading before the trackable URL replaces it.
            webView.stopLoading()
            var trackableUrl = mTrackable!!.startUrl
            try {
                trackableUrl = URLDecoder.decode(trackableUrl, "UTF-8")
                if (startLink == null) {
                    startLink = trackableUrl
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            val docUrl = DocUrlHelper.getDocUrl(trackableUrl)
            webView.loadUrl(docUrl ?: trackableUrl!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes WebView timers and media, paired with webView.onPause in onPause.
        webView.onResume()
        updateTitle()
    }

    protected open fun updateTitle() {
        if (mLastTitle != null && mLastTitle!!.isNotEmpty()) {
            setCustomTitle(mLastTitle)
        }
    }

    /**
     * The WebView is paused before the base fragment's onPause runs.
     */
    override fun onPause() {
        webView.onPause()
        super.onPause()
    }


    override fun onReceivedTitle(view: WebView?, title: String) {
        setCustomTitle(title)
        runJsFromAssets("TitleFromMeta.js")
    }

    override fun startWebActivity(url: String) {
        AppWebActivity.open(requireContext(), url)
    }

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
        mLastTitle = lastTitle
        setCustomTitle(lastTitle)
    }

    override fun setCustomTitle(title: String?) {
        // Inside a pager with its own title, page and bridge titles never reach the base.
        if (!inPagerTitle.isNullOrEmpty()) {
            return
        }
        if (title.isNullOrEmpty()) return
        // The trackable title wins: with trackable title "News" and a page title "Home", "News" is
        // shown.
        if (mTrackable?.title.isNullOrEmpty()) {
            super.setCustomTitle(title)
        } else {
            super.setCustomTitle(mTrackable?.title)
        }
    }

    override fun setCustomTitle(titleRes: Int) {
        if (!inPagerTitle.isNullOrEmpty()) {
            super.setCustomTitle(inPagerTitle)
        } else {
            // Outside a pager, the resource is resolved and routed through the string variant, so
            // the trackable override still applies.
            setCustomTitle(activity?.getString(titleRes))
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only answers its own request while a callback is pending; other results go to the base.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            val results = ArrayList<Uri>()

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {

                val dataString = data?.dataString
                // A gallery pick returns a data URI, but the camera writes to EXTRA_OUTPUT and
                // returns none, so the stored photo URI is used.
                if (dataString == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results.add(mCameraPhotoPath!!)
                    }
                } else {
                    results.add(Uri.parse(dataString))
                }
            }
            // A cancelled or failed result passes an empty array, so the page still gets an
            // answer.
            mFilePathCallback?.onReceiveValue(results.toTypedArray())
            mFilePathCallback = null
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTryBackPress(): Boolean {
        // Walks back through the WebView history; false lets the caller handle the back press
        // itself.
        if (webView.canGoBackOrig()) {
            webView.goBackOrig()
            return true
        }
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Ignores hint changes while the fragment view is not shown.
        if (!isVisible) return
        if (isVisibleToUser && isResumed) {
            // Loads the trackable once the page is both visible to the user and resumed, and only
            // when nothing has been loaded yet.
            if (!isDataWasLoaded && arguments != null && arguments?.containsKey("TRACKABLE")==true) {
                handleTrackable()
            }
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun setTitleByJs(title: String) {
            activity?.runOnUiThread {
                setLastTitle(title)
                updateTitle()
            }
        }
    }
}
