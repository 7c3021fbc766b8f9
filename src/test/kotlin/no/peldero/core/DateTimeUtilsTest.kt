/*
 * Checks the texts DateTimeUtils gives for past and future moments, and the three-line date of the
 * calendar card. The test first moves the JVM default time zone so that local time is just after
 * 14:00. Each expected text then depends only on the offsets fed to ago, not on when the test
 * runs.
 */
package no.peldero.core

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import no.peldero.core.nyheter.utils.DateConverter
import no.peldero.testing.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DateTimeUtilsTest : AppTest() {

    /**
     * Read when the test instance is built, which is before the test changes the default zone.
     */
    private val defaultZone = TimeZone.getDefault()

    /**
     * TimeZone.setDefault changes the default for the whole JVM, so the zone is put back after
     * each test.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    @Test
    fun timeTextsFollowTheDurationAndTheDay() {
        // A zone where it is now just after 14:00 keeps today and yesterday apart from the time of
        // day the test runs at.
        val now = System.currentTimeMillis()
        fun ago(hours: Double) = Date(now - (hours * 3_600_000).toLong())
        val sinceMidnightUtc = Math.floorMod(now, TimeUnit.DAYS.toMillis(1))
        // The offset that moves local time to 14:00 is kept in the range -720 to 719 minutes. For
        // example, at 10:30 UTC (630 min): 840 - 630 + 720 = 930, and 930 mod 1440 - 720 = 210.
        // That gives GMT+03:30.
        val offsetMinutes = Math.floorMod(TimeUnit.HOURS.toMinutes(14) - TimeUnit.MILLISECONDS.toMinutes(sinceMidnightUtc) + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:%02d".format(offsetMinutes / 60, Math.abs(offsetMinutes % 60))))
        // Offsets are whole minutes, so local time is within a minute after 14:00. This is why the
        // texts below end in ":00".
        assertEquals(14, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))

        fun text(date: Date?) = DateTimeUtils.dateToText(app, date)
        assertEquals("", text(null))
        // A negative duration is a moment about 36 seconds in the future, which still counts as
        // now.
        assertEquals("Akkurat nå", text(ago(-0.01)))
        assertEquals("5 min siden", text(ago(5 / 60.0)))
        assertEquals("3 t siden", text(ago(3.0)))
        // 13 hours before just after 14:00 is just after 01:00 on the same day.
        assertEquals("I dag kl. 01:00", text(ago(13.0)))
        // 20 hours back crosses midnight, landing at 18:00 on the day before.
        assertEquals("I går kl. 18:00", text(ago(20.0)))
        val longAgo = Calendar.getInstance().apply { set(2020, Calendar.MARCH, 5, 9, 30) }.time
        assertEquals("05.03.2020 kl. 09:30", text(longAgo))

        fun pair(hours: Double) = DateTimeUtils.dateToDurationPair(app, ago(hours))
        // 3 × 24 + 20 = 92 hours is shown as 3 days. 20 days is past the top bucket and shows as
        // "14+".
        assertEquals(
            listOf("Nå" to "", "5" to "m", "2" to "t", "3" to "d", "14+" to "d"),
            listOf(pair(0.001), pair(5 / 60.0), pair(2.5), pair(3 * 24 + 20.0), pair(20 * 24.0))
        )

        // The calendar card's date: day, date and time on three lines.
        val concert = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 20, 22, 57) }.time
        assertEquals("SUN\n20.DEC\n22:57", DateConverter.convertCalendarDate(concert).toString())
    }
}
