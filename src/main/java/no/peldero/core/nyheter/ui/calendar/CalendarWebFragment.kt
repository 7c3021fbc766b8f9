/*
 * Hosts the calendar web page and exposes a JavaScript bridge that the page calls when its history
 * URL changes. The bridge tells the host activity, through FollowableWebView, whether the page is
 * back at its start URL. A back press moves back through the web view's own history first.
 */
package no.peldero.core.nyheter.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import no.peldero.core.nyheter.ui.FollowableWebView
import no.peldero.core.nyheter.ui.fragments.AppWebFragment

class CalendarWebFragment : AppWebFragment() {
    private var mCalendarView: FollowableWebView? = null

    private var mStartLink: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Page scripts reach the bridge under the global name "AngularBridge".
        webView.addJavascriptInterface(AngularBridge(), "AngularBridge")
        if (activity is FollowableWebView) {
            mCalendarView = activity as? FollowableWebView
        } else {
            // The host activity must implement FollowableWebView, or view creation fails here.
            throw RuntimeException(activity?.javaClass?.simpleName + " should implement FollowableWebView")
        }
        return view
    }

    override fun onTryBackPress(): Boolean {
        // Returns true when the web view handled the back press, and false when it has no history
        // left to go back to.
        return if (webView.canGoBackOrig()) {
            webView.goBackOrig()
            true
        } else {
            false
        }
    }

    private inner class AngularBridge {
        // The first reported URL is the start page; the follow button is offered only there.
        @JavascriptInterface
        fun onHistoryUrlChanged(newUrl: String) {
            // JavascriptInterface methods run off the main thread, so the UI work is posted to it.
            // The call is dropped when no activity is attached.
            activity?.runOnUiThread {
                // mStartLink is set only once per fragment instance. If the page reports A and
                // then B, the button is hidden on B and shown again when the page returns to A.
                if (mStartLink == null) {
                    mStartLink = newUrl
                }
                mCalendarView?.showFollowButton(newUrl == mStartLink)
            }
        }
    }
}
