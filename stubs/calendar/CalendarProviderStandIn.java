/*
 * Stand-in for the device's calendar provider (part of the host; Robolectric has none). It keeps
 * the calendars and events given to it by insert, in memory, and answers the two queries the app
 * makes: calendars, and instances/when/<begin>/<end>, the instances that overlap the range, sorted
 * by begin. A repeating event's rrule may be FREQ=DAILY or FREQ=WEEKLY; an instance lasts as long
 * as the event's dtstart to dtend. Register it for CalendarContract.AUTHORITY.
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {

	private final List<ContentValues> calendars = new ArrayList<ContentValues>();
	private final List<ContentValues> events = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> table(Uri uri) {
		return "calendars".equals(uri.getPathSegments().get(0)) ? calendars : events;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> table = table(uri);
		ContentValues row = new ContentValues(values);
		row.put(Calendars._ID, (long) table.size() + 1);
		table.add(row);
		return ContentUris.withAppendedId(uri, table.size());
	}

	/**
	 * Changes the values of the row whose id ends the uri.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		table(uri).get((int) ContentUris.parseId(uri) - 1).putAll(values);
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		List<ContentValues> rows = calendars;
		if (!"calendars".equals(path.get(0))) {
			rows = instances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3)));
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] columns = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				columns[i] = row.get(projection[i]);
			}
			cursor.addRow(columns);
		}
		return cursor;
	}

	private List<ContentValues> instances(long begin, long end) {
		List<ContentValues> result = new ArrayList<ContentValues>();
		for (ContentValues event : events) {
			long length = event.getAsLong(Events.DTEND) - event.getAsLong(Events.DTSTART);
			String rrule = event.getAsString(Events.RRULE);
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(event.getAsLong(Events.DTSTART));
			while (start.getTimeInMillis() < end) {
				if (start.getTimeInMillis() + length > begin) {
					result.add(instance(event, start.getTimeInMillis(), length));
				}
				if (rrule == null) {
					break;
				}
				start.add(rrule.contains("FREQ=DAILY") ? Calendar.DAY_OF_MONTH : Calendar.WEEK_OF_YEAR, 1);
			}
		}
		Collections.sort(result, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues a, ContentValues b) {
				return a.getAsLong(Instances.BEGIN).compareTo(b.getAsLong(Instances.BEGIN));
			}
		});
		return result;
	}

	private ContentValues instance(ContentValues event, long begin, long length) {
		ContentValues instance = new ContentValues(event);
		instance.put(Instances.EVENT_ID, event.getAsLong(Events._ID));
		instance.put(Instances.BEGIN, begin);
		instance.put(Instances.END, begin + length);
		for (ContentValues calendar : calendars) {
			if (calendar.getAsLong(Calendars._ID).equals(event.getAsLong(Events.CALENDAR_ID))) {
				instance.put(Instances.CALENDAR_COLOR, calendar.getAsInteger(Calendars.CALENDAR_COLOR));
			}
		}
		return instance;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
