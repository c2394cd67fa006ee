/*
 * Formats epoch times as display strings and parses date and time strings back to milliseconds.
 * getChatHeaderTime and two of the formatters treat any value below 10^12 as seconds and multiply
 * it by 1000. getChatHeaderTime hands times two or more days old to getOnlyDateTimeStamp. Each
 * method builds its own SimpleDateFormat, so no formatter state is shared between calls.
 */
package lorvabex.utils

import android.content.Context
import lorvabex.activity.AppApplication
import tvs.moneycount.R
import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeDateUtils {

    /**
     * These are Int millisecond spans. The largest, DAY_MILLIS, is 86,400,000, which fits in an
     * Int.
     */
    private val SECOND_MILLIS = 1000
    private val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private val DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * Returns null for future or non-positive times. Otherwise it picks today under 24 hours and
     * yesterday under 48, based on elapsed milliseconds, not calendar days: at 01:00, a time from
     * 23:00 the night before is still today.
     */
    fun getChatHeaderTime(timestamp: Long): String? {
        val context: Context = AppApplication.instance.applicationContext
        // Values below 10^12 are taken as seconds and converted to milliseconds
        val time = if (timestamp < 1000000000000L) {
            timestamp * SECOND_MILLIS
        } else {
            timestamp
        }

        val now = System.currentTimeMillis()
        if (time > now || time <= 0) {
            return null
        }


        val diff = now - time
        return if (diff < DAY_MILLIS) {
            context.getString(R.string.today)
        } else if (diff < 2 * DAY_MILLIS) {
            context.getString(R.string.yesterday)

        } else {
            getOnlyDateTimeStamp(time)
        }
    }

    /**
     * Takes milliseconds only, with no seconds conversion; the pattern begins with a space and
     * uses 24-hour HH alongside the a marker.
     */
    fun getTimeFromTimeStamp(timestamp: Long): String {

        val date = Date(timestamp)
        val sdf = SimpleDateFormat(" HH:mm a", Locale.ENGLISH)

        return sdf.format(date)
    }

    fun getDateFromTimeStamp(timestamp: Long): String {
        val timeStamp = if (timestamp < 1000000000000L) {
            timestamp * SECOND_MILLIS
        } else {
            timestamp
        }
        val date = Date(timeStamp)
        val sdf = SimpleDateFormat("yyyy/MM/dd, hh:mm a", Locale.ENGLISH)
        return sdf.format(date)
    }

    fun getOnlyDateTimeStamp(timestamp: Long): String {
        val timeStamp = if (timestamp < 1000000000000L) {
            timestamp * SECOND_MILLIS
        } else {
            timestamp
        }
        val date = Date(timeStamp)
        val sdf = SimpleDateFormat("dd MMM,yyyy", Locale.ENGLISH)
        return sdf.format(date)
    }

    /**
     * Always multiplies by 1000, so the input must be seconds: 86400 formats as 02-01-1970 when
     * the default zone is UTC.
     */
    fun getSrviceProviderFormatedDate(timestamp: Long): String {
        val date = Date(timestamp * SECOND_MILLIS)
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        return sdf.format(date)
    }


    /**
     * Parses dd-MM-yyyy to midnight in the default zone and returns 0 on a ParseException.
     */
    fun getTimeStampFromDate(strDate: String?): Long {
        val formatter: DateFormat = SimpleDateFormat("dd-MM-yyyy")
        try {
            return formatter.parse(strDate).time
        } catch (e: ParseException) {

        }
        return 0
    }

    /**
     * Parses "HH mm" relative to 1970-01-01 in the default zone; "01 30" gives 5,400,000 under
     * UTC. Returns 0 on failure.
     */
    fun getTimeStampFromTime(timeStr: String?): Long {
        val formatter: DateFormat = SimpleDateFormat("HH mm")
        try {
            return formatter.parse(timeStr).time
        } catch (e: ParseException) {
        }
        return 0

    }

    /**
     * Unlike the parsers above, this lets a ParseException reach the caller; the Timestamp wrap
     * returns the same milliseconds.
     */
    @Throws(ParseException::class)
    fun getTimeStamp(strDate: String?): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a")
        val date = dateFormat.parse(strDate)
        println("gpsdate :$date")
        val timestamp = Timestamp(date.time)

        return timestamp.time
    }

     /**
      * Returns an empty string if DAY_OF_WEEK matches none of the seven constants.
      */
     fun getWeekDays(calendar: Calendar) : String {
        var strWeekDay = ""

        if (Calendar.MONDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Mon"
        } else if (Calendar.TUESDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Tue"
        } else if (Calendar.WEDNESDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Wed"
        } else if (Calendar.THURSDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Thu"
        } else if (Calendar.FRIDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Fri"
        } else if (Calendar.SATURDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Sat"
        } else if (Calendar.SUNDAY == calendar[Calendar.DAY_OF_WEEK]) {
            strWeekDay = "Sun"
        }

        return strWeekDay
    }

    /**
     * Reads mDuration as seconds without zero padding: 3725 gives 1:2:5, and 65 gives 1:5, since
     * the hours part is dropped when it is zero.
     */
    fun duration(mDuration: Long): String {
        var seconds = mDuration.toInt()
        val hours = seconds / 3600
        seconds -= hours * 3600
        val minutes = seconds / 60
        seconds -= minutes * 60
        if (hours > 0) {
            return "$hours:$minutes:$seconds"
        }
        return "$minutes:$seconds"
    }
}
