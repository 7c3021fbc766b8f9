package no.peldero.core.citypulse.dto

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * One forecast tide: flag is "low" or "high".
 */
@Parcelize
data class DateForecast(
    val time: Date? = null,
    val value: Int? = null,
    val measureUnit: String? = null,
    val message: String? = null,
    val flag: String? = null,
    val dangerTideLevel: Boolean? = null
) : Parcelable
