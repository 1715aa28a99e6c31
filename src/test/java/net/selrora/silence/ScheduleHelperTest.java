/*
 * Checks how ScheduleHelper.schedule treats stored events: which are deleted, which get alarms,
 * and how calendar-linked events move to their next occurrence. Events are seeded into the store
 * through Screens, and schedule runs once. The results are then read back from the store and from
 * the shadow AlarmManager's alarm list.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;

import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calendar.CalendarProviderStandIn;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.StartEvent;
import net.selrora.silence.scheduling.ScheduleHelper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHelperTest {

	/**
	 * Stores an event that repeats on Tuesday when repeating is true and turns wifi off at the
	 * start. Its end event carries only a time.
	 */
	private static StartEvent silence(long start, long end, boolean repeating, long until, boolean active) {
		StartEvent event = new StartEvent();
		event.setActive(active);
		event.setRepeating(repeating);
		event.setTue(true);
		event.setUntilDate(until);
		event.setTime(start);
		event.setWifiAction(Event.SERVICE_OFF);
		EndEvent endEvent = new EndEvent();
		endEvent.setTime(end);
		event.setEndEvent(endEvent);
		return store(event);
	}

	@Test
	public void finishedAndExpiredSilenceEventsGoWhileOthersStay() {
		ScheduleHelper helper = new ScheduleHelper(RuntimeEnvironment.getApplication());
		// The expired event is first stored with until tomorrow and scheduled. Its until date is
		// then moved back to yesterday 23:00 and updated, so it is a record that schedule has
		// already handled and whose repeat window has now closed.
		StartEvent expired = silence(at(-30, 9), at(-30, 10), true, at(1, 23), true);
		helper.schedule();
		expired = stored(StartEvent.class, expired.getId());
		expired.setUntilDate(at(-1, 23));
		update(expired);
		// A one-off event that ended yesterday at 10:00.
		StartEvent finished = silence(at(-1, 9), at(-1, 10), false, Event.FOREVER, true);
		StartEvent forever = silence(at(-30, 9), at(-30, 10), true, Event.FOREVER, true);
		StartEvent inactive = silence(at(1, 9), at(1, 10), false, Event.FOREVER, false);
		helper.schedule();

		assertNull(stored(StartEvent.class, finished.getId()));
		assertNull(stored(StartEvent.class, expired.getId()));
		assertTrue(stored(StartEvent.class, forever.getId()).isScheduled());
		assertFalse(stored(StartEvent.class, inactive.getId()).isScheduled());
		// Only the forever event's start and end alarms remain. The inactive event is kept but
		// gets no alarms.
		assertEquals(2, alarmTimes().size());
	}

	private static GCalStartEvent storedCalendarEvent(long gEventId, long calendarId, long start, long end) {
		// Builds the local record the way the app links a calendar event, giving it the same
		// colour value as the calendar row inserted in the test.
		GCalStartEvent event = new CalendarURIHelper(RuntimeEnvironment.getApplication())
				.makeGCalStartEventFromParams(gEventId, "Standup", start, end, null, calendarId, 0xFFFF0000, 0, 0);
		event.setActive(true);
		return store(event);
	}

	@Test
	public void calendarEventsMoveOnTakeOverColourOrGo() {
		// Registers a test content provider under the CalendarContract authority, so that the
		// inserts in Screens and the schedule's calendar queries both reach it.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		long work = calendar("Work", "a@example.com", 0xFFFF0000);
		// A weekly event six days ago at 9:00 next occurs at day -6 + 7 = +1, which is tomorrow at
		// 9:00, as asserted below.
		long weekly = event(work, "Standup", at(-6, 9), at(-6, 10), "FREQ=WEEKLY");
		long once = event(work, "Review", at(-1, 14), at(-1, 15), null);
		GCalStartEvent passedWeekly = storedCalendarEvent(weekly, work, at(-6, 9), at(-6, 10));
		GCalStartEvent passedOnce = storedCalendarEvent(once, work, at(-1, 14), at(-1, 15));
		// The colour is changed on the provider row after the local copy was stored with the old
		// colour. schedule() is expected to copy the new value across.
		ContentValues green = new ContentValues();
		green.put(CalendarContract.Events.EVENT_COLOR, 0xFF00FF00);
		RuntimeEnvironment.getApplication().getContentResolver()
				.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, weekly), green, null, null);
		new ScheduleHelper(RuntimeEnvironment.getApplication()).schedule();

		// A past one-off calendar event has no later occurrence, so its record is deleted.
		assertNull(stored(GCalStartEvent.class, passedOnce.getId()));
		GCalStartEvent moved = stored(GCalStartEvent.class, passedWeekly.getId());
		assertEquals(at(1, 9), moved.getTime());
		assertEquals(at(1, 10), moved.getEndEvent().getTime());
		assertEquals(0xFF00FF00, moved.getColor());
		assertTrue(moved.doesGCalEventRepeat());
		// Only the moved event's start and end alarms exist.
		assertEquals(Arrays.asList(at(1, 9), at(1, 10)), alarmTimes());
	}
}
