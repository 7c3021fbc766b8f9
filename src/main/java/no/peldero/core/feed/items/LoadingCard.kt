/*
 * Shows either a progress indicator or a message with a retry button, depending on isLoading. The
 * click listener is attached once per view holder, but it reads its callback from the button's
 * tag, which each bind replaces. A recycled view therefore calls the retry of the card bound last.
 * The retry runs only when the active network is available and connected.
 */
package no.peldero.core.feed.items

import android.content.Context
import android.net.ConnectivityManager
import android.view.View

import androidx.core.view.isVisible

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_loading.view.*

import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class LoadingCard(private val isLoading: Boolean, private val onRetryClick: () -> Unit) :
    GroupieItem(R.layout.feed_item_loading) {

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        // The ConnectivityManager is looked up once and captured by the listener for later clicks.
        val cm = itemView.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        itemView.progress.isVisible = isLoading
        itemView.text.isVisible = !isLoading
        itemView.button.isVisible = !isLoading
        itemView.button.setOnClickListener {
            // Only retry when a network connection is available.
            val network = cm.activeNetworkInfo
            if (network != null && network.isAvailable && network.isConnected) {
                (itemView.button.tag as () -> Unit).invoke()
            }
        }
        return super.createViewHolder(itemView)
    }

    /**
     * Visibility is set again here because a holder created for one loading state can be rebound
     * to the other.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) = viewHolder.itemView.run {
        // The retry button calls the callback of the card bound last.
        button.tag = onRetryClick
        progress.isVisible = isLoading
        text.isVisible = !isLoading
        button.isVisible = !isLoading
    }
}
