package no.peldero.core.citypulse.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Sea level forecasts per day: byDate and byDateTabs share their keys (one per day); the tabs give
 * each day's button title and order.
 */
@Parcelize
data class Predictions(
    val description: String? = null,
    val byDate: Map<String, List<DateForecast>>? = null,
    val byDateTabs: Map<String, TabInfo>? = null
) : Parcelable
