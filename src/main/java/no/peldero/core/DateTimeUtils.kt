package no.peldero.core

import android.content.Context
import android.text.format.DateUtils.isToday

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit

object DateTimeUtils {

    private const val DEFAULT_TIME_FORMAT = "HH:mm"
    private const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private const val MORE_THAN_14_DAYS = "14+"
    private const val TIMEZONE_FORMAT = "UTC"

    /**
     * If published yesterday -> "yesterday" text with the date.
     * Under 1 minute -> "just now".
     * Under 1 hour -> minutes ago.
     * If published today -> hours ago, or today's text after 12 hours.
     * If published same year -> month and time.
     * Otherwise -> full date and time.
     * @param context
     * @param publishedAt
     * @return relative date depending on duration between date
     */
    fun dateToText(context: Context, publishedAt: Date?): String {
        // Null gives an empty string.
        if (publishedAt == null)
            return ""

        // Generate a current date
        val currentDate = Date()

        // Generate a published duration
        val duration =
            (currentDate.time - publishedAt.time).milliseconds

        // Order matters. Yesterday is checked first, so a post from late yesterday shows the
        // yesterday text even if only minutes old.
        return when {
            isYesterday(publishedAt) -> context.getString(
                R.string.core__duration_units__yesterday,
                publishedAt
            )
            // Negative durations, from publish times in the future, also land here.
            duration < 1.minutes -> context.getString(R.string.core__duration_units__just_now)
            duration < 1.hours -> context.getString(
                R.string.core__duration_units__minutes_ago,
                duration.toDouble(DurationUnit.MINUTES).toInt()
            )
            // Published today at least 12 hours ago, e.g. 08:00 viewed at 21:00, shows the today
            // text rather than "13 hours ago".
            duration >= 12.hours && isToday(publishedAt.time) -> {
                context.getString(R.string.core__duration_units__today, publishedAt)
            }
            // Between 1 and 12 hours ago today. Hours are truncated, so 2h59m shows 2.
            duration >= 1.hours && isToday(publishedAt.time) -> {
                context.getString(
                    R.string.core__duration_units__hours_ago,
                    duration.toDouble(DurationUnit.HOURS).toInt()
                )
            }
            duration >= 24.hours && isSameYear(publishedAt) -> {
                prettifyMonth(
                    context.getString(
                        R.string.core__duration_units__month_time,
                        publishedAt
                    )
                )
            }
            else -> context.getString(R.string.core__duration_units__date_time, publishedAt)
        }
    }

    /**
     * Lowercases everything, then title-cases only the first character. A leading digit stays as
     * is, so "12. MAI" becomes "12. mai".
     */
    private fun prettifyMonth(input: String): String {
        // Use the default locale
        val locale = Locale.getDefault()

        // Lower case the text with locale
        var output = input.lowercase(locale)

        // Check the length of the text
        if (output.isNotEmpty()) {
            val firstChar = output[0]

            // Check if the first character is lowercase
            val titleChar = if (firstChar.isLowerCase()) {
                // Title case can be more than one character, so the result can be longer than the
                // input.
                firstChar.titlecase(locale)
            } else {
                firstChar.toString()
            }

            // Now set the output to title case in the first character
            output = titleChar + output.substring(1)
        }

        // return the output
        return output
    }

    private fun isSameYear(date: Date): Boolean {
        return Calendar.getInstance().also { it.time = date }.get(Calendar.YEAR) ==
                Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * True when the date plus 24 hours falls on today's calendar day in the device zone.
     */
    private fun isYesterday(date: Date): Boolean {
        val nextDay = date.time + 24.hours.inWholeMilliseconds
        return isToday(nextDay)
    }

    /**
     * From > 24 hours and days -> "Xd" (e.g. "10d")
     * From 24 to 1 hours -> "Xh" (e.g. "15h")
     * From 1 hour to 1 minute -> "Xm" (e.g. "57m")
     */
    fun dateToDurationPair(context: Context, publishedAt: Date?): Pair<String, String> {
        // Null gives two empty strings.
        if (publishedAt == null)
            return Pair("", "")

        // Generate a current date
        val currentDate = Date()

        // Generate a published duration
        val duration =
            (currentDate.time - publishedAt.time).milliseconds

        return when {
            // Capped here: anything 14 days or older shows "14+" with the days unit.
            duration >= 14.days -> Pair(
                MORE_THAN_14_DAYS,
                context.getString(R.string.core__duration_units__days_short)
            )
            // Whole days, truncated: 3 days 20 hours gives "3".
            duration >= 1.days -> duration.toDouble(DurationUnit.DAYS).toInt().toString() to
                context.getString(R.string.core__duration_units__days_short)
            duration >= 1.hours -> Pair(
                duration.toDouble(DurationUnit.HOURS).toInt().toString(),
                context.getString(R.string.core__duration_units__hours_short)
            )
            // Future publish times, with negative durations, also show the now text. The else
            // branch covers 1 to 59 minutes.
            duration < 1.minutes -> Pair(
                context.getString(R.string.core__duration_units__now),
                ""
            )
            else -> Pair(
                duration.toDouble(DurationUnit.MINUTES).toInt().toString(),
                context.getString(R.string.core__duration_units__minutes_short)
            )
        }
    }

    /**
     * Tests if the string is in valid date format, e.g. 2012-08-16T17:56:00
     */
    fun isValidDate(date: String): Boolean {
        // Strict parsing rejects out-of-range fields such as month 13. Text after a valid prefix
        // is still accepted.
        val format = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault()).apply { isLenient = false }

        try {
            format.parse(date)
        } catch (e: ParseException) {
            return false
        }

        return true
    }

    /**
     * Reformat string date to given format
     */
    fun formatDate(inputDate: String, outputFormat: String = DEFAULT_TIME_FORMAT): String {
        // Input is read as UTC and output uses the default zone: "2012-08-16T17:56:00" gives 19:56
        // in a UTC+2 zone. Unparseable input throws ParseException.
        val inputFormat = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault())
        inputFormat.timeZone = TimeZone.getTimeZone(TIMEZONE_FORMAT)
        val date = inputFormat.parse(inputDate)
        val outFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
        return outFormat.format(date)
    }

    /**
     * Reformat date object to given format
     */
    fun formatDateObjectTo(date: Date?, outputFormat: String): String {
        // Null gives an empty string. The date is formatted in the default zone.
        if (date == null)
            return ""
        val inputFormat = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault())
        inputFormat.timeZone = TimeZone.getTimeZone(TIMEZONE_FORMAT)
        val outFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
        return outFormat.format(date)
    }
}
