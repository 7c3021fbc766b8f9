/*
 * The fragment wires a HistoryWebView to two private client classes, Client and ChromeClient,
 * which pass page start, finish, main-frame errors, progress and titles back into this fragment's
 * own public methods, so a subclass can change behaviour by overriding those methods. Loading
 * state rests on two flags: mHasError is cleared at each page start and set by a main-frame error,
 * and onPageFinished copies its inverse into isDataWasLoaded. updateModel reloads only while that
 * flag is false, unless forced. Back navigation uses HistoryWebView's own history stack, not the
 * WebView's built-in list.
 */
package no.peldero.core.nyheter.skeletonlib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import no.peldero.core.R;
import no.peldero.core.nyheter.skeletonlib.helpers.ServiceUrlsHelper;
import no.peldero.core.nyheter.skeletonlib.ui.BaseActivity;
import no.peldero.core.nyheter.skeletonlib.ui.views.HistoryWebView;

/**
 * Shows one web page from the argument "URL" (the start link) in the layout app_web_rfagment:
 * a progress bar while a page loads, and the error view rlErrMessage, whose ibRefresh loads
 * again, when the main page fails. Links to the current page's host open in place with history;
 * links to other hosts go to startWebActivity; service links (tel:, mailto:, ...) go to their app.
 */
public class WebFragment extends BaseFragment {

    /**
     * Log tag for the missing-app and asset-read warnings.
     */
    private static final String TAG = "WebFragment";

    protected View rootView;
    protected HistoryWebView webView;
    /**
     * Null when the layout has no swipeRefreshLayout, so every use checks for it first.
     */
    @Nullable
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ProgressBar mProgressBar;
    protected View mRlErrMessage;

    /**
     * True once a page finished without a main frame error.
     */
    protected boolean isDataWasLoaded;

    /**
     * Set by Client.onReceivedError for a main-frame request and cleared in onPageStarted, so it
     * describes only the latest page; onPageFinished reads it.
     */
    private boolean mHasError;

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.app_web_rfagment, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // super.onCreateView calls inflateLayout, so a subclass that overrides inflateLayout still
        // gets these lookups, as long as its layout has the same ids.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        webView = rootView.findViewById(R.id.webView);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mRlErrMessage = rootView.findViewById(R.id.rlErrMessage);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are both enabled for every page this view loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(() -> updateModel(true));
        }
        View refreshButton = rootView.findViewById(R.id.ibRefresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(v -> updateModel(true));
        }
        return rootView;
    }

    /**
     * Opens the start link when forced or when nothing has loaded yet.
     */
    @Override
    public void updateModel(boolean forceUpdate) {
        // The first onViewCreated calls this with false while isDataWasLoaded is still false, so
        // the start link loads. After a successful load a non-forced call does nothing, while
        // swipe and ibRefresh pass true and always reload.
        if (forceUpdate || !isDataWasLoaded) {
            Bundle args = getArguments();
            // With no arguments or no "URL" key, null is passed and onStartLinkOpen loads nothing.
            onStartLinkOpen(args != null ? args.getString("URL") : null);
        }
    }

    /**
     * Loads the start link; without one nothing is loaded.
     */
    public void onStartLinkOpen(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Any load still running is stopped before the start link replaces it.
        webView.stopLoading();
        webView.loadUrl(url);
    }

    public void onPageFinished(WebView view, String url) {
        // Runs after failed loads as well as successful ones, so the progress bar and refresh
        // spinner always stop.
        mProgressBar.setVisibility(View.GONE);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // A failed main frame sets mHasError, so isDataWasLoaded becomes false and the error view
        // shows. The next non-forced updateModel then tries the start link again.
        isDataWasLoaded = !mHasError;
        mRlErrMessage.setVisibility(mHasError ? View.VISIBLE : View.GONE);
    }

    /**
     * Service links are handed to their app. While the start page is still loading, its redirects
     * stay in place.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the link itself.
        if (url == null) {
            return false;
        }
        try {
            if (ServiceUrlsHelper.handleServiceUrl(requireContext(), url)) {
                return true;
            }
        } catch (ActivityNotFoundException e) {
            // The link is still consumed, so the WebView never tries to load a service link that
            // no app can open.
            Log.w(TAG, "No app for " + url, e);
            return true;
        }
        // Until a page has loaded without error, every navigation, including the start page's
        // redirects, stays in this view without the host check.
        if (!isDataWasLoaded) {
            return false;
        }
        // Only hosts are compared: a link to the host shown now loads in place with history, while
        // any other host goes to startWebActivity. If there is no current URL or it has no host,
        // the link goes to startWebActivity too.
        String currentUrl = view.getUrl();
        String currentHost = currentUrl != null ? Uri.parse(currentUrl).getHost() : null;
        if (currentHost != null && currentHost.equals(Uri.parse(url).getHost())) {
            openUrlWithHistory(url);
        } else {
            startWebActivity(url);
        }
        return true;
    }

    public void openUrlWithHistory(String url) {
        // HistoryWebView pushes the current URL before loading, so onTryBackPress can return to
        // it.
        webView.loadUrlWithHistory(url);
    }

    /**
     * Opens [url] outside this page, by default in the system browser.
     */
    public void startWebActivity(String url) {
        try {
            // Without a matching app, the failure is only logged and the page stays as it is.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + url, e);
        }
    }

    public void onReceivedTitle(WebView view, String title) {
        // Page titles reach this method from ChromeClient.
        setCustomTitle(title);
    }

    /**
     * Empty titles are ignored; others become this fragment's title and the host screen's.
     */
    public void setCustomTitle(@Nullable String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        setCurrentFragmentTitle(title);
        // getActivity() is null when the fragment is detached, and instanceof is then false, so
        // only the fragment's own title changes.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setCustomTitle(title);
        }
    }

    public void setCustomTitle(@StringRes int titleRes) {
        // The resource goes through the String overload, so an empty resource string is ignored as
        // well.
        setCustomTitle(getString(titleRes));
    }

    /**
     * Lets the host screen follow the device orientation, or keeps it in portrait.
     */
    public void setCanRotate(boolean canRotate) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(canRotate
                    ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Runs the script in the asset [fileName] in the current page.
     */
    public void runJsFromAssets(String fileName) {
        try (InputStream stream = requireContext().getAssets().open(fileName)) {
            // available() sizes the buffer, and the loop reads until it is full, because read may
            // return fewer bytes than asked for. Example: for 1200 bytes, reads of 1024 and then
            // 176 fill it. End of stream stops the loop early, and only the bytes read are
            // decoded.
            byte[] bytes = new byte[stream.available()];
            int read = 0;
            while (read < bytes.length) {
                int count = stream.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // The null callback means the script's result is discarded.
            webView.evaluateJavascript(new String(bytes, 0, read, StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            Log.e(TAG, "Can't read asset " + fileName, e);
        }
    }

    @Override
    public boolean hasBackStack() {
        // This is HistoryWebView's overridden check, so it is true only while pages left by
        // openUrlWithHistory remain.
        return webView.canGoBack();
    }

    /**
     * True when the history took the back press.
     */
    @Override
    public boolean onTryBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * Forwards WebView events to the fragment's methods and keeps the two loading flags.
     */
    private class Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebFragment.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for each new page, so an error from an earlier page cannot mark this one as
            // failed.
            mHasError = false;
            mRlErrMessage.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebFragment.this.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors in images, scripts and other subresources are ignored, so such a page still
            // counts as loaded.
            if (request.isForMainFrame()) {
                mHasError = true;
            }
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The WebView reports progress from 0 to 100.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebFragment.this.onReceivedTitle(view, title);
        }
    }
}
