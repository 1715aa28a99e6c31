/*
 * Queries the device calendar provider for the list of calendars, or for event instances in a time
 * range, and returns a cursor already moved to its first row, or null when no rows were found.
 * Below Ice Cream Sandwich it tries a fixed list of provider authorities in order, with
 * hand-written column names, and takes the first one that yields rows. On newer versions it uses
 * the CalendarContract API. The int constants are column positions in the returned cursors and
 * match the order of both the modern and legacy projection arrays.
 */
package net.selrora.silence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

public class CalendarHelper {

	private Context context;

	/**
	 * Tried in array order; the first authority whose query returns at least one row is the one
	 * used.
	 */
	private String[] calendarProviderUrisLegacy = new String[] {
			"content://com.android.calendar", "content://calendar",
			"content://calendarEx" };
	private String[] calendarFields = new String[] { CalendarContract.Calendars._ID,
			CalendarContract.Calendars.NAME, CalendarContract.Calendars.CALENDAR_COLOR,
			CalendarContract.Calendars.ACCOUNT_NAME };
	private String[] calendarFieldsLegacy = new String[] { "_id", "displayName",
			"color", "_sync_account" };
	private String[] instanceFields = new String[] { "event_id",
			"eventColor", "title", "begin", "end", "allDay", "calendar_id" };
	private String[] instanceFieldsLegacy = new String[] { "event_id", "color",
			"title", "begin", "end", "allDay", "calendar_id" };

	/**
	 * Positions in calendarFields and calendarFieldsLegacy, which list their columns in the same
	 * order, so one set of constants serves both branches.
	 */
	public static final int CALENDAR_ID = 0;
	public static final int CALENDAR_NAME = 1;
	public static final int CALENDAR_COLOR = 2;
	public static final int CALENDAR_ACCOUNT_NAME = 3;

	/**
	 * Positions in instanceFields and instanceFieldsLegacy; only the color column name differs
	 * ("eventColor" against "color"), and it sits at index 1 in both.
	 */
	public static final int INSTANCE_ID = 0;
	public static final int INSTANCE_COLOR = 1;
	public static final int INSTANCE_NAME = 2;
	public static final int INSTANCE_START_TIME = 3;
	public static final int INSTANCE_END_TIME = 4;
	public static final int INSTANCE_ALL_DAY = 5;
	public static final int INSTANCE_CALENDAR_ID = 6;

	public CalendarHelper(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	public Cursor getCalendarCursor() {

		Cursor c = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int i = 0;
			while (i < calendarProviderUrisLegacy.length) {
				Uri uri = Uri.parse(calendarProviderUrisLegacy[i] + "/calendars");
				try {
					c = context.getContentResolver().query(uri, calendarFieldsLegacy,
							null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty cursor is closed rather than returned, and c is reset to null so that a
				// query that throws on the next authority leaves c null instead of still holding
				// this closed cursor.
				if (c != null && c.moveToFirst()) {
					return c;
				}
				if (c != null) {
					c.close();
					c = null;
				}
				i++;
			}

			return null;
		} else {
			Uri uri = CalendarContract.Calendars.CONTENT_URI;
			c = context.getContentResolver().query(uri, calendarFields, null, null, null);
			if (c.moveToFirst()) {
				return c;
			}
			c.close();
			return null;
		}
	}

	@SuppressLint("NewApi")
	public Cursor getInstanceCursor(long startDate, long endDate) {

		Cursor c = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int i = 0;
			while (i < calendarProviderUrisLegacy.length) {
				// For example, startDate 1000 and endDate 2000 give ".../instances/when/1000/2000"
				// on each authority in turn.
				Uri uri = Uri.parse(calendarProviderUrisLegacy[i]
						+ "/instances/when/" + startDate + "/" + endDate);

				try {
					c = context.getContentResolver().query(uri, instanceFieldsLegacy,
							null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (c != null && c.moveToFirst()) {
					return c;
				}
				if (c != null) {
					c.close();
					c = null;
				}
				i++;
			}

			return null;
		} else {
			// Instances.query expands recurring events into one row per occurrence that overlaps
			// the range.
			c = CalendarContract.Instances.query(context.getContentResolver(),
					instanceFields, startDate, endDate);
			if (c.moveToFirst()) {
				return c;
			}
			c.close();
			return null;
		}
	}
}
