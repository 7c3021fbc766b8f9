/*
 * Shows the feed's footer row either as a progress indicator or as a message with a retry button.
 * The choice comes from isLoading, which is fixed for the life of the holder. The same visibility
 * switch runs in init and in bindHolder, so the row is correct both before the first bind and
 * after every rebind. The retry callback is reached only through the button.
 */
package no.peldero.core.nyheter.adapters.holders

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.feed_item_loading.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.FeedItem

/**
 * activeNetworkInfo requires the network state permission.
 */
@SuppressLint("MissingPermission")
class LoadingViewHolder(
        val isLoading: Boolean,
        val onRetryClick: () -> Unit,
        parent: ViewGroup
) : FeedItemHolder(inflate(parent, R.layout.feed_item_loading)) {

    /**
     * Looked up once per holder. The click handler reads the current active network on each tap,
     * and a null activeNetworkInfo counts as not connected.
     */
    private val connectivity = itemView.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    init {
        with(itemView) {
            progress.visibility = if (isLoading) View.VISIBLE else View.GONE
            text.visibility = if (isLoading) View.GONE else View.VISIBLE
            button.visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        itemView.button.setOnClickListener {
            // Retry runs only while a network is connected. Otherwise the tap does nothing.
            if (connectivity.activeNetworkInfo?.isConnected == true) {
                onRetryClick.invoke()
            }
        }
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        with(itemView) {
            progress.visibility = if (isLoading) View.VISIBLE else View.GONE
            text.visibility = if (isLoading) View.GONE else View.VISIBLE
            button.visibility = if (isLoading) View.GONE else View.VISIBLE
        }
    }
}
