/*
 * Checks that CalendarHelper returns null when the provider has no matching rows, and otherwise
 * returns a cursor already positioned on its first row. The rows are read through the helper's
 * column-index constants.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.at;
import static net.selrora.silence.Screens.calendar;
import static net.selrora.silence.Screens.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calendar.CalendarProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

	@Test
	public void cursorsStartOnFirstRowOrAreNullWhenEmpty() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		CalendarHelper helper = new CalendarHelper(RuntimeEnvironment.getApplication());
		// With no calendars and no events, both queries give null rather than an empty cursor.
		assertNull(helper.getCalendarCursor());
		assertNull(helper.getInstanceCursor(at(0, 0), at(7, 0)));

		long work = calendar("Work", "a@example.com", 0xFFFF0000);
		calendar("Home", "b@example.com", 0xFF0000FF);
		event(work, "Review", at(3, 14), at(3, 15), null);
		// Read without moveToFirst(), so this only passes if the cursor comes back already
		// positioned.
		Cursor calendars = helper.getCalendarCursor();
		assertEquals(2, calendars.getCount());
		assertEquals("Work", calendars.getString(CalendarHelper.CALENDAR_NAME));
		assertEquals("a@example.com", calendars.getString(CalendarHelper.CALENDAR_ACCOUNT_NAME));
		assertEquals(0xFFFF0000, calendars.getInt(CalendarHelper.CALENDAR_COLOR));
		Cursor instances = helper.getInstanceCursor(at(0, 0), at(7, 0));
		assertEquals("Review", instances.getString(CalendarHelper.INSTANCE_NAME));
		assertEquals(at(3, 14), instances.getLong(CalendarHelper.INSTANCE_START_TIME));
		assertEquals(work, instances.getLong(CalendarHelper.INSTANCE_CALENDAR_ID));
		// A range from at(4, 0) holds no instance of the one event, so the result is null again.
		assertNull(helper.getInstanceCursor(at(4, 0), at(7, 0)));
	}
}
