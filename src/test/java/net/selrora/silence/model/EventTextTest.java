/*
 * Checks the time and date texts that StartEvent and GCalStartEvent build from a start time, an
 * attached EndEvent's time, repeat days and an until date. The helpers build events on fixed local
 * times in the default time zone.
 */
package net.selrora.silence.model;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * The time and date texts the lists show. Dates are in 2021, so the year is always printed.
 */
public class EventTextTest {

	/**
	 * Calendar months are zero-based, so callers pass constants such as Calendar.DECEMBER; clear()
	 * leaves seconds and milliseconds at zero.
	 */
	private static long at(int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2021, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	/**
	 * Generic so a GCalStartEvent comes back with its own type and its calendar setters stay
	 * callable.
	 */
	private static <T extends StartEvent> T event(T event, long start, long end) {
		event.setTime(start);
		EndEvent endEvent = new EndEvent();
		endEvent.setTime(end);
		event.setEndEvent(endEvent);
		return event;
	}

	private static String time(int startHour, int startMinute, int endHour, int endMinute) {
		return event(new StartEvent(), at(Calendar.DECEMBER, 20, startHour, startMinute),
				at(Calendar.DECEMBER, 20, endHour, endMinute)).getTimeString();
	}

	@Test
	public void silenceTimeTextsShareAmPmOnlyWithinHalfOfDay() {
		assertEquals("9 – 10:30am", time(9, 0, 10, 30));
		assertEquals("11:30am – 1pm", time(11, 30, 13, 0));
		assertEquals("12pm – 1pm", time(12, 0, 13, 0));
		// Equal start and end clock times read as a full day from that time, while midnight to
		// midnight reads "All day".
		assertEquals("24 hours starting at 10pm", time(22, 0, 22, 0));
		assertEquals("All day", time(0, 0, 0, 0));
	}

	/**
	 * Flags run from Monday first to Sunday last; the event repeats with no end date, so only the
	 * day pattern is printed.
	 */
	private static String days(boolean... week) {
		StartEvent event = event(new StartEvent(), at(Calendar.DECEMBER, 20, 9, 0), at(Calendar.DECEMBER, 20, 10, 0));
		event.setRepeating(true);
		event.setMon(week[0]);
		event.setTue(week[1]);
		event.setWed(week[2]);
		event.setThu(week[3]);
		event.setFri(week[4]);
		event.setSat(week[5]);
		event.setSun(week[6]);
		event.setUntilDate(Event.FOREVER);
		return event.getDateString();
	}

	@Test
	public void silenceDateTextsNameDayPatternsUntilOrDate() {
		assertEquals("Wednesdays", days(false, false, true, false, false, false, false));
		assertEquals("Weekends", days(false, false, false, false, false, true, true));
		assertEquals("Weekdays", days(true, true, true, true, true, false, false));
		assertEquals("Every day", days(true, true, true, true, true, true, true));
		assertEquals("Mon, Wed, Sun", days(true, false, true, false, false, false, true));

		StartEvent until = event(new StartEvent(), at(Calendar.DECEMBER, 20, 9, 0), at(Calendar.DECEMBER, 20, 10, 0));
		until.setRepeating(true);
		until.setMon(true);
		until.setUntilDate(at(Calendar.JANUARY, 5, 23, 59));
		assertEquals("Mondays until Jan 5, 2021", until.getDateString());
		// Once it no longer repeats, the text is just the start's date.
		until.setRepeating(false);
		assertEquals("Dec 20, 2021", until.getDateString());
	}

	@Test
	public void calendarTextsForLongAllDayAndRepeatingEvents() {
		GCalStartEvent twoDays = event(new GCalStartEvent(), at(Calendar.DECEMBER, 20, 9, 0),
				at(Calendar.DECEMBER, 22, 17, 0));
		assertEquals("", twoDays.getTimeString());
		// Spanning more than one day, the time text is empty and the date text gives both ends
		// with their times on two lines.
		assertEquals("9am on Mon, Dec 20, 2021 -\n5pm on Wed, Dec 22, 2021", twoDays.getDateString());

		GCalStartEvent allDay = event(new GCalStartEvent(), at(Calendar.DECEMBER, 20, 0, 0),
				at(Calendar.DECEMBER, 23, 0, 0));
		allDay.setAllDayEvent(true);
		allDay.setGCalEventRepeat(true);
		assertEquals("All day", allDay.getTimeString());
		// The end is midnight Dec 23, yet the text ends on Wed, Dec 22; the repeat flag appends "
		// | Repeating".
		assertEquals("Mon, Dec 20, 2021 – Wed, Dec 22, 2021 | Repeating", allDay.getDateString());

		GCalStartEvent evening = event(new GCalStartEvent(), at(Calendar.DECEMBER, 20, 18, 0),
				at(Calendar.DECEMBER, 20, 19, 30));
		assertEquals("6 – 7:30pm", evening.getTimeString());
		assertEquals("Mon, Dec 20, 2021", evening.getDateString());
	}
}
