/*
 * Formats a timestamp as three uppercased lines (weekday, day.month and HH:mm) nested in
 * SpannableFormatter size and scaleX spans with separate sizes. A null timestamp gives an empty
 * string.
 */
package no.peldero.core.nyheter.utils

import java.util.Date
import no.peldero.core.DateTimeUtils
import no.peldero.core.citypulse.ui.items.SpannableFormatter

object DateConverter {
    fun convertCalendarDate(timestamp: Date?): CharSequence {
        if(timestamp == null) return ""
        // The regex strips trailing periods, so an abbreviation formatted as "tue." becomes "TUE".
        val day = DateTimeUtils.formatDateObjectTo(timestamp, "EEE").toUpperCase().replace("\\.+$".toRegex(), "")
        val date = DateTimeUtils.formatDateObjectTo(timestamp, "dd.MMM").toUpperCase().replace("\\.+$".toRegex(), "")
        val time = DateTimeUtils.formatDateObjectTo(timestamp, "HH:mm").toUpperCase()
        return SpannableFormatter.size(
            22,
            SpannableFormatter.scaleX(
                1.2f,
                day
            ),
            "\n",
            SpannableFormatter.size(
                14,
                date,
                "\n",
                SpannableFormatter.size(18,
                    SpannableFormatter.scaleX(
                        1.1f,
                        time
                    )
                )
            )
        )
    }
}
