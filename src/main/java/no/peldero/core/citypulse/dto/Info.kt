package no.peldero.core.citypulse.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Explanation shown from a card's or map's info button, with an optional feedback page.
 */
@Parcelize
data class Info(
    val title: String? = null,
    val message: String? = null,
    val feedBackUrl: String? = null
) : Parcelable
