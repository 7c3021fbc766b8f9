package no.peldero.core.nyheter.pojo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A page for the web screens: the URL to load and, when known, its title.
 */
@Parcelize
data class Trackable(
    val title: String?,
    val startUrl: String?
) : Parcelable {

    companion object {
        fun getInstance(url: String): Trackable = Trackable(null, url)

        fun getInstance(newsItem: NewsItem): Trackable = Trackable(newsItem.title, newsItem.link)
    }
}
