/*
 * Builds events through makeGCalStartEventFromParams with a null Context, so for these inputs the
 * method must not touch a Context. It checks the repeat flag, the colour choice, the ids and the
 * start and end times. The all-day case is run under three default time zones, and the JVM default
 * zone is restored afterwards.
 */
package net.selrora.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import net.selrora.silence.model.GCalStartEvent;

/**
 * The provider gives all-day instances as UTC midnights; they become the local days their UTC dates
 * name, in zones west and east of UTC alike.
 */
public class CalendarURIHelperTest {

	/**
	 * clear() zeroes minutes, seconds and milliseconds, so the result is exactly the given hour of
	 * a day in a fixed month in that zone.
	 */
	private static long at(TimeZone zone, int day, int hour) {
		Calendar c = Calendar.getInstance(zone);
		c.clear();
		c.set(2021, Calendar.DECEMBER, day, hour, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Fixes event id 7, calendar id 3 and the calendar colour; only the times, rrule, event colour
	 * and all-day flag vary.
	 */
	private static GCalStartEvent make(long start, long end, String rrule, int eventColor, int allDay) {
		return new CalendarURIHelper(null).makeGCalStartEventFromParams(7, "Trip", start, end, rrule, 3, 0xFFFF0000,
				eventColor, allDay);
	}

	@Test
	public void repeatAndColourComeFromRruleAndEventColour() {
		// A null rrule means no repeat, and an event colour of 0 falls back to the calendar
		// colour; a non-zero event colour replaces it.
		GCalStartEvent once = make(1000, 2000, null, 0, 0);
		assertFalse(once.doesGCalEventRepeat());
		assertEquals(0xFFFF0000, once.getColor());
		assertEquals(1000, once.getTime());
		assertEquals(2000, once.getEndEvent().getTime());
		GCalStartEvent weekly = make(1000, 2000, "FREQ=WEEKLY", 0xFF00FF00, 0);
		assertTrue(weekly.doesGCalEventRepeat());
		assertEquals(0xFF00FF00, weekly.getColor());
		assertEquals(7, weekly.getgEventId());
		assertEquals(3, weekly.getgCalId());
	}

	@Test
	public void allDayUtcMidnightsBecomeLocalDays() {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// Saved so the finally block can put the JVM-wide default back for other tests.
		TimeZone before = TimeZone.getDefault();
		try {
			for (String zone : new String[] {"America/New_York", "UTC", "Asia/Tokyo"}) {
				TimeZone local = TimeZone.getTimeZone(zone);
				TimeZone.setDefault(local);
				// In New York, UTC midnight of day 20 is 19:00 on day 19 local time, and in Tokyo
				// it is 09:00 on day 20. Both must become local midnight of day 20.
				GCalStartEvent oneDay = make(at(utc, 20, 0), at(utc, 21, 0), null, 0, 1);
				assertTrue(oneDay.isAllDayEvent());
				assertEquals(zone, at(local, 20, 0), oneDay.getTime());
				assertEquals(zone, at(local, 21, 0), oneDay.getEndEvent().getTime());
				// A three-day span ends at local midnight of day 23, so the day count is kept.
				GCalStartEvent threeDays = make(at(utc, 20, 0), at(utc, 23, 0), null, 0, 1);
				assertEquals(zone, at(local, 20, 0), threeDays.getTime());
				assertEquals(zone, at(local, 23, 0), threeDays.getEndEvent().getTime());
			}
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
