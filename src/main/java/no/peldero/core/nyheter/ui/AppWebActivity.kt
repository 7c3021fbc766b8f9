/*
 * Web activity that shows a page described by a Trackable, which the companion helpers build from
 * a URL or a news item and pass under the "TRACKABLE" extra. It keeps the custom toolbar visible
 * with a close icon as home, hosts an AppWebFragment in the web_fragment container, and sends the
 * toolbar home button through the same back handling as the system back key. When closing it would
 * leave the task empty, it starts MainActivity in a fresh task instead.
 */
package no.peldero.core.nyheter.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.skeletonlib.ui.ModalWebActivity
import no.peldero.core.nyheter.ui.fragments.AppWebFragment

open class AppWebActivity : ModalWebActivity() {

    companion object {

        fun open(context: Context, url: String) {
            val intent = Intent(context, AppWebActivity::class.java)
            // If this activity already runs in the task, it is moved to the front rather than
            // created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("TRACKABLE", Trackable.getInstance(url))
            context.startActivity(intent)
        }

        fun open(context: Context, newsItem: NewsItem) {
            val intent = Intent(context, AppWebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("TRACKABLE", Trackable.getInstance(newsItem))
            context.startActivity(intent)
        }

        fun openOutsideActivity(context: Context, url: String) {
            val intent = Intent(context, AppWebActivity::class.java)
            // NEW_TASK lets callers without an Activity context, such as an application context,
            // start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("TRACKABLE", Trackable.getInstance(url))
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showCustomToolbar(true)
        setHomeIcon(R.drawable.ic_close_white_24dp)
    }

    override fun inflateLayout() {
        setContentView(R.layout.app_web_activity)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_web_menu, menu)
        return true
    }

    override fun initWebFragment() {
        // mAppWebFragment is set before the transaction, but commit() only schedules the add, so
        // the fragment's views do not exist yet when this method returns.
        mAppWebFragment = AppWebFragment()
        supportFragmentManager.beginTransaction().add(R.id.web_fragment, mAppWebFragment).commit()
    }

    override fun showCustomToolbar(show: Boolean) {
        // The show argument is ignored, and nothing happens while mRlCustomToolbar is null.
        mRlCustomToolbar?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button behaves exactly like the system back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // A back press taken by the page history leaves this screen in place.
        if (onTryBackPress()) return
        super.onBackPressed()
        // Being the task root means nothing lies below this screen, so the user is sent to
        // MainActivity rather than out of the app.
        if (isTaskRoot) {
            finish()
            val intent = Intent(this, MainActivity::class.java)
            // With NEW_TASK, CLEAR_TASK empties the task before MainActivity starts, so it becomes
            // the only screen left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

}
