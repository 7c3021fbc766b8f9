package no.peldero.core.nyheter.skeletonlib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayDeque;

/**
 * A WebView whose canGoBack()/goBack() walk back through the pages left by loadUrlWithHistory,
 * newest first. The WebView's own page history stays reachable through canGoBackOrig() and
 * goBackOrig().
 */
public class HistoryWebView extends WebView {

    private final ArrayDeque<String> mHistory = new ArrayDeque<>();

    public HistoryWebView(Context context) {
        super(context);
    }

    public HistoryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads [url] and remembers the page shown now, if any, so goBack() can return to it.
     */
    public void loadUrlWithHistory(String url) {
        String current = getUrl();
        if (current != null) {
            mHistory.push(current);
        }
        loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return !mHistory.isEmpty();
    }

    @Override
    public void goBack() {
        if (!mHistory.isEmpty()) {
            loadUrl(mHistory.pop());
        }
    }

    public boolean canGoBackOrig() {
        return super.canGoBack();
    }

    public void goBackOrig() {
        super.goBack();
    }
}
