package no.peldero.core.nyheter.pojo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A feed to open: its title, the URL of its first page and whether it is the app's default feed.
 */
@Parcelize
data class Feed(
    val name: String?,
    val url: String?,
    val isDefault: Boolean
) : Parcelable
