package net.dravafen.papertrell.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract.Events;

import java.util.Date;
import java.util.TimeZone;

/**
 * Keeps this app's reminders in the device calendar.
 */
public class CalendarUtils {

	/**
	 * Inserts an event at date, lasting minutes, into calendar 1, marked with this app's package.
	 */
	public static void addEventToCalendar(Context context, Date date, int minutes) {
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.DTSTART, date.getTime());
		values.put(Events.DTEND, date.getTime() + minutes * 60000L);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(Events.CUSTOM_APP_PACKAGE, context.getPackageName());
		try {
			context.getContentResolver().insert(Events.CONTENT_URI, values);
		} catch (Exception e) {
			CustomLog.writeCustomLog("CalendarUtils addEventToCalendar :- " + e);
		}
	}

	/**
	 * Deletes this app's events whose start has passed.
	 */
	public static void clearOldCalendarItems(Context context) {
		try {
			context.getContentResolver().delete(Events.CONTENT_URI,
					Events.CUSTOM_APP_PACKAGE + "=? AND " + Events.DTSTART + "<?",
					new String[] { context.getPackageName(), String.valueOf(System.currentTimeMillis()) });
		} catch (Exception e) {
			CustomLog.writeCustomLog("CalendarUtils clearOldCalendarItems :- " + e);
		}
	}
}
