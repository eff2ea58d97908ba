/*
 * Turns a Date into display text relative to now; anything less than a minute old, and any future
 * date, shows a fixed moment-ago string.
 */
package se.velritec.artx.utils

import android.content.Context
import android.text.format.DateUtils
import se.velritec.artx.R
import java.util.Date

fun relativeDateText(ctx: Context, date: Date, alphabetic: Boolean = true): CharSequence {
    return if (date.time + DateUtils.MINUTE_IN_MILLIS > System.currentTimeMillis())
        ctx.getString(R.string.date_a_moment_ago)
    else
        DateUtils.getRelativeTimeSpanString(date.time,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                if (alphabetic) DateUtils.FORMAT_ABBREV_ALL else 0)
}
fun dateText(ctx: Context, date: Date): CharSequence {
    return if (date.time + DateUtils.MINUTE_IN_MILLIS > System.currentTimeMillis())
        ctx.getString(R.string.date_a_moment_ago)
    else if (DateUtils.isToday(date.time)) {
        ctx.getString(R.string.date_today_at, DateUtils.formatDateTime(ctx, date.time, DateUtils.FORMAT_SHOW_TIME))
    } else if (DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS)) {
        ctx.getString(R.string.date_yesterday_at, DateUtils.formatDateTime(ctx, date.time, DateUtils.FORMAT_SHOW_TIME))
    } else {
        DateUtils.formatDateTime(ctx, date.time, DateUtils.FORMAT_SHOW_DATE)
    }
}
