/*
 * Each test fills the calendar provider through the Screens helpers and then clicks through
 * MainActivity and EditEventActivity. It checks the calendar and event choosers, the stored
 * GCalStartEvent and the alarm times. Before every test the provider is registered, and AsyncTask
 * work is made to run inline on the calling thread, so a chooser's load has finished by the time
 * idle() runs what it posted. One test swaps that executor for a list, which holds loads back
 * until finish() runs them.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import calendar.CalendarProviderStandIn;
import net.selrora.silence.ads.R;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

	/**
	 * Used both as calendar colours and as the background colours expected on rows and the editor.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	@Before
	public void calendarProvider() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		// Runnable::run does each task's background work at once on the calling thread; what the
		// task posts to the main looper still needs idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The texts of the shown rows of a chooser list, a row's texts joined by "|".
	 */
	private static List<String> rows(LinearLayout list) {
		// A row must contain at least one visible TextView, because substring(1) on an empty
		// builder throws.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			collect(list.getChildAt(i), row);
			// Drops the leading '|' that collect puts before every text.
			rows.add(row.substring(1));
		}
		return rows;
	}

	/**
	 * Only the view's own visibility is checked, not its ancestors', unlike isShown(). Texts are
	 * appended depth-first in child order.
	 */
	private static void collect(View view, StringBuilder row) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			row.append('|').append(((TextView) view).getText());
		}
		// For a view that is not a ViewGroup the condition is false at once, so the loop runs zero
		// times.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), row);
		}
	}

	/**
	 * The view's background must be a ColorDrawable, otherwise the cast throws.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void createsEventLinkedToChosenCalendarEvent() {
		// Work gets three events and Home one. Only the two upcoming Work events should be
		// offered: the at(-1, ...) event and Home's event must not appear.
		long work = calendar("Work", "a@example.com", RED);
		long home = calendar("Home", "b@example.com", BLUE);
		event(work, "Standup", at(1, 9), at(1, 10), "FREQ=WEEKLY");
		long review = event(work, "Review", at(3, 14), at(3, 15), null);
		event(work, "Old", at(-1, 14), at(-1, 15), null);
		event(home, "Dinner", at(1, 19), at(1, 20), null);
		ActivityController<MainActivity> controller = launchMain();
		EditEventActivity edit = addNew(controller.get(), R.id.layoutAddNewGCalEvent_dialogAddNewEvent);

		Dialog calendars = chooseCalendar(edit);
		LinearLayout list = (LinearLayout) calendars.findViewById(R.id.lyt_gcal_list);
		// Rows come in insertion order, each showing the calendar name, then the account name.
		assertEquals(Arrays.asList("Work|a@example.com", "Home|b@example.com"), rows(list));
		assertEquals(RED, color(list.getChildAt(0).findViewById(R.id.gcal_cal_color)));
		assertEquals(BLUE, color(list.getChildAt(1).findViewById(R.id.gcal_cal_color)));

		// Clicking a calendar row opens the event chooser for that calendar; idle() lets its load
		// post its rows.
		list.getChildAt(0).findViewById(R.id.gcal_cal_list_layout).performClick();
		idle();
		Dialog events = ShadowDialog.getLatestDialog();
		List<String> offered = rows((LinearLayout) events.findViewById(R.id.lyt_gcal_event_list));
		assertEquals(2, offered.size());
		// Times are shown as a range such as "9 – 10AM", and a repeating event's row ends in " |
		// REPEATING".
		assertTrue(offered.get(0).startsWith("Standup|9 – 10AM|"));
		assertTrue(offered.get(0).endsWith(" | REPEATING"));
		assertTrue(offered.get(1).startsWith("Review|2 – 3PM|"));
		((LinearLayout) events.findViewById(R.id.lyt_gcal_event_list)).getChildAt(1)
				.findViewById(R.id.gcal_event_list_layout).performClick();
		idle();
		// Picking an event closes both dialogs and copies its name, time and calendar colour into
		// the editor.
		assertFalse(events.isShowing());
		assertFalse(calendars.isShowing());
		assertEquals("Review", text(edit.findViewById(R.id.gcal_frag_event_name)));
		assertEquals("2 – 3PM", text(edit.findViewById(R.id.gcal_frag_event_time)));
		assertEquals(RED, color(edit.findViewById(R.id.gcal_frag_event_color)));

		// It is saved, given a toggle and saved again, and one stored row afterwards shows the
		// second save updates rather than adds.
		save(edit);
		addToggle(edit, "Ringer and notification", "Silent", "Return to previous");
		save(edit);
		// The main screen and the alarms are read only after pause().resume().
		controller.pause().resume();
		List<GCalStartEvent> stored = all(GCalStartEvent.class);
		assertEquals(1, stored.size());
		GCalStartEvent saved = stored.get(0);
		// The stored event keeps the provider's event and calendar ids, the calendar colour and
		// the instance's start and end times.
		assertEquals(review, saved.getgEventId());
		assertEquals(work, saved.getgCalId());
		assertEquals(RED, saved.getColor());
		assertEquals(at(3, 14), saved.getTime());
		assertEquals(at(3, 15), saved.getEndEvent().getTime());
		assertFalse(saved.isAllDayEvent() || saved.doesGCalEventRepeat());
		assertEquals(Event.VOLUME_SILENT, saved.getNoiseAction());
		assertEquals(Event.RETURN_TO_PREVIOUS, saved.getEndEvent().getNoiseAction());

		MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutHeaderGCalEvents_activityMain).getVisibility());
		LinearLayout calendarRows = (LinearLayout) main.findViewById(R.id.layoutListOfGCalEvents_activityMain);
		assertEquals(1, calendarRows.getChildCount());
		assertEquals("Review", text(calendarRows.getChildAt(0).findViewById(R.id.event_list_name)));
		assertEquals(RED, color(calendarRows.getChildAt(0).findViewById(R.id.event_list_color)));
		assertEquals(Arrays.asList(at(3, 14), at(3, 15)), alarmTimes());
	}

	/**
	 * Opens the calendar chooser of a new calendar-linked event.
	 */
	private static Dialog chooseCalendar(EditEventActivity edit) {
		// Relies on the calendar chooser being the latest dialog shown.
		edit.findViewById(R.id.edit_event_calendar_single_options).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void choosersShowEmptyTextsAndLeaveOutStoredEvents() {
		// With no calendars, the empty text shows and the scrolling list is hidden.
		Dialog calendars = chooseCalendar(openEditor(true));
		assertEquals(View.VISIBLE, calendars.findViewById(R.id.txt_no_calendars).getVisibility());
		assertEquals(View.GONE, calendars.findViewById(R.id.scrollview_gcal).getVisibility());

		long work = calendar("Work", "a@example.com", RED);
		long review = event(work, "Review", at(3, 14), at(3, 15), null);
		// The trailing 0, 0 are the event colour and all-day arguments. Storing an event with
		// these ids makes the chooser leave it out, so the calendar's only event is not offered
		// and the empty text shows.
		GCalStartEvent stored = new CalendarURIHelper(RuntimeEnvironment.getApplication())
				.makeGCalStartEventFromParams(review, "Review", at(3, 14), at(3, 15), null, work, RED, 0, 0);
		store(stored);
		calendars = chooseCalendar(openEditor(true));
		((LinearLayout) calendars.findViewById(R.id.lyt_gcal_list)).getChildAt(0)
				.findViewById(R.id.gcal_cal_list_layout).performClick();
		idle();
		Dialog events = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, events.findViewById(R.id.txt_no_events).getVisibility());
		events.findViewById(R.id.GCalEventChooserCancelButton).performClick();
		idle();
		assertFalse(events.isShowing() || calendars.isShowing());
	}

	/**
	 * Runs the loads that were held back, then what they post to the main thread.
	 */
	private static void finish(List<Runnable> loads) {
		// Runs the held loads in order and clears the list, so a later call does not run them
		// twice.
		for (Runnable load : loads) {
			load.run();
		}
		loads.clear();
		idle();
	}

	@Test
	public void choosersClosedOrRecreatedWhileLoading() {
		long work = calendar("Work", "a@example.com", RED);
		event(work, "Review", at(3, 14), at(3, 15), null);
		EditEventActivity edit = openEditor(true);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Loads now wait in the list until finish(), which lets a test cancel or recreate a
		// chooser while its load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Dialog calendars = chooseCalendar(edit);
		// Cancelled while its load is still pending; finishing the load afterwards must not show
		// the dialog again.
		calendars.findViewById(R.id.GCalChooserCancelButton).performClick();
		idle();
		finish(loads);
		assertFalse(calendars.isShowing());

		calendars = chooseCalendar(edit);
		// Loads are finished before the click, so the calendar list has its row.
		finish(loads);
		((LinearLayout) calendars.findViewById(R.id.lyt_gcal_list)).getChildAt(0)
				.findViewById(R.id.gcal_cal_list_layout).performClick();
		idle();
		Dialog events = ShadowDialog.getLatestDialog();
		events.findViewById(R.id.GCalEventChooserCancelButton).performClick();
		idle();
		finish(loads);
		assertFalse(events.isShowing() || calendars.isShowing());
		// No event was chosen, so the editor still shows its prompt to choose one.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.gcal_frag_event_txt_choose_an_event).getVisibility());

		// The framework re-creates a shown event chooser through its empty constructor.
		ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class)
				.setup();
		// Shown in a bare host activity so that recreate() rebuilds only this dialog; after that
		// the recreated dialog still lists the one event of that calendar.
		new GCalEventChooserDialogFragment(work).show(host.get().getSupportFragmentManager(), "events");
		idle();
		host.recreate();
		idle();
		finish(loads);
		DialogFragment recreated = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("events");
		LinearLayout offered = (LinearLayout) recreated.getDialog().findViewById(R.id.lyt_gcal_event_list);
		assertEquals(1, offered.getChildCount());
		assertEquals("Review", text(offered.getChildAt(0).findViewById(R.id.gcal_event_name)));
	}

	@Test
	public void editKeepsSameEventOrReplacesItWithAnotherChosenOne() {
		long work = calendar("Work", "a@example.com", RED);
		long review = event(work, "Review", at(3, 14), at(3, 15), null);
		long planning = event(work, "Planning", at(4, 10), at(4, 11), null);
		GCalStartEvent old = new CalendarURIHelper(RuntimeEnvironment.getApplication())
				.makeGCalStartEventFromParams(review, "Review", at(3, 14), at(3, 15), null, work, RED, 0, 0);
		// An active event that turns wifi off at start and back on at end.
		old.setActive(true);
		old.setWifiAction(Event.SERVICE_OFF);
		old.getEndEvent().setWifiAction(Event.SERVICE_ON);
		store(old);
		ActivityController<MainActivity> controller = launchMain();
		LinearLayout rows = (LinearLayout) controller.get().findViewById(R.id.layoutListOfGCalEvents_activityMain);

		rows.getChildAt(0).findViewById(R.id.event_list_layout).performClick();
		// Clicking the stored row opens the editor with its values; the second toggle row shows
		// the wifi start action as "Turn off".
		EditEventActivity edit = openStarted(controller.get());
		assertEquals("Review", text(edit.findViewById(R.id.gcal_frag_event_name)));
		LinearLayout toggles = (LinearLayout) edit.findViewById(R.id.layoutListOfToggles_fragmentToggles);
		assertEquals("Turn off", text(toggles.getChildAt(1).findViewById(R.id.toggleEventBeginsAction)));
		addToggle(edit, "Media", "Silent", "Return to previous");
		save(edit);
		List<GCalStartEvent> stored = all(GCalStartEvent.class);
		assertEquals(1, stored.size());
		// Editing keeps the same id, and "Silent" for Media is stored as volume 0.
		assertEquals(old.getId(), stored.get(0).getId());
		assertEquals(0, stored.get(0).getMediaAction());
		controller.pause().resume();
		// A start alarm and an end alarm.
		assertEquals(2, alarms().size());

		rows.getChildAt(0).findViewById(R.id.event_list_layout).performClick();
		edit = openStarted(controller.get());
		Dialog calendars = chooseCalendar(edit);
		((LinearLayout) calendars.findViewById(R.id.lyt_gcal_list)).getChildAt(0)
				.findViewById(R.id.gcal_cal_list_layout).performClick();
		idle();
		LinearLayout offered = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lyt_gcal_event_list);
		// Only Planning is offered, because the already stored event is left out.
		assertEquals(1, offered.getChildCount());
		offered.getChildAt(0).findViewById(R.id.gcal_event_list_layout).performClick();
		idle();
		save(edit);
		stored = all(GCalStartEvent.class);
		assertEquals(1, stored.size());
		// Choosing another event swaps in Planning's ids and times but keeps the toggles, such as
		// wifi off, and the alarms move to Planning's times.
		assertEquals(planning, stored.get(0).getgEventId());
		assertEquals(Event.SERVICE_OFF, stored.get(0).getWifiAction());
		controller.pause().resume();
		assertEquals(Arrays.asList(at(4, 10), at(4, 11)), alarmTimes());
	}
}
