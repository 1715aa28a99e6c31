/*
 * Shared test helpers. They drive screens by clicking views and dialogs under Robolectric, read
 * the alarms held by the shadow AlarmManager, insert calendar rows through the content resolver,
 * and read or write stored events through DataManager. The UI steps call idle after acting so that
 * posted work has run before the caller looks. Dialog helpers work on
 * ShadowDialog.getLatestDialog, so each must follow directly on the click that opened the dialog
 * it means. Each store access opens DataManager and closes it again after a single operation.
 */
package net.selrora.silence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.silence.ads.R;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.StartEvent;

/**
 * Drives the app's screens under Robolectric as a user would, and seeds stored events.
 */
final class Screens {

	/**
	 * The sound boxes come before the system boxes, and chooserOffers reports labels in this
	 * order, so the asserted offer lists depend on it.
	 */
	static final int[] CHOOSER_BOXES = { R.id.toggleChooserSoundBox1, R.id.toggleChooserSoundBox2,
			R.id.toggleChooserSoundBox3, R.id.toggleChooserSoundBox4, R.id.toggleChooserSystemBox1,
			R.id.toggleChooserSystemBox2, R.id.toggleChooserSystemBox3, R.id.toggleChooserSystemBox4 };

	/**
	 * Runs every task pending on the main looper. Without this, posted UI updates and broadcasts
	 * would not yet have happened when a test checks.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MainActivity> launchMain() {
		// setup() takes MainActivity through create, start and resume, so its list and views are
		// ready.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Taps "add new event" and the given item of the add dialog, and opens the editor it starts.
	 */
	static EditEventActivity addNew(MainActivity main, int dialogItem) {
		// Clicks the add layout, then the chosen item in the dialog that opens, then builds the
		// editor from the intent MainActivity started.
		main.findViewById(R.id.layoutAddNewEvent_activityMain).performClick();
		ShadowDialog.getLatestDialog().findViewById(dialogItem).performClick();
		return openStarted(main);
	}

	static EditEventActivity openStarted(Activity from) {
		// Takes the intent the activity started, so the editor opens with the extras the app
		// itself supplied.
		Intent intent = shadowOf(from).getNextStartedActivity();
		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
		idle();
		return edit;
	}

	static EditEventActivity openEditor(boolean isGCalEvent) {
		// Mimics the intent for a new event; isGCalEvent chooses the calendar-linked editor mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEventActivity.class)
				.putExtra("isNewEvent", true).putExtra("isGCalEvent", isGCalEvent);
		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
		idle();
		return edit;
	}

	static void pickTime(Activity activity, int viewId, int hour, int minute) {
		activity.findViewById(viewId).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the time and presses the positive button, so the dialog's own listener writes the
		// value back as it would after a user tap.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pickDate(Activity activity, int viewId, Calendar day) {
		activity.findViewById(viewId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Calendar daysFromNow(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return day;
	}

	/**
	 * The time of the whole hour on the day this many days from now.
	 */
	static long at(int days, int hour) {
		// For example, at(1, 10) is tomorrow at 10:00:00.000 local time. Zeroing the minutes,
		// seconds and milliseconds lets the result be compared exactly with the stored times and
		// alarm times.
		Calendar c = daysFromNow(days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Taps "add new toggle", the chooser box with this label, and sets the editor's two spinners.
	 */
	static void addToggle(Activity edit, String label, String begins, String ends) {
		edit.findViewById(R.id.txtAddNewToggle_fragmentToggle).performClick();
		idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Every shown box whose label matches is clicked. Hidden boxes are skipped, since the
		// chooser stops offering toggles already added.
		for (int box : CHOOSER_BOXES) {
			TextView view = (TextView) chooser.findViewById(box);
			if (view.isShown() && view.getText().toString().equals(label)) {
				view.performClick();
			}
		}
		idle();
		// The click on the box opened the toggle editor, which setEditor then finds as the latest
		// dialog.
		setEditor(begins, ends);
	}

	static void setEditor(String begins, String ends) {
		Dialog editor = ShadowDialog.getLatestDialog();
		select((Spinner) editor.findViewById(R.id.toggleEditorEventBeginsSpinner), begins);
		select((Spinner) editor.findViewById(R.id.toggleEditorEventEndsSpinner), ends);
		editor.findViewById(R.id.toggleEditorSaveButton).performClick();
		idle();
	}

	static void select(Spinner spinner, String item) {
		// Selects an item whose text matches. If none matches, the selection stays as it was; if
		// several match, the last one wins.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
		idle();
	}

	static void save(Activity edit) {
		edit.findViewById(R.id.alarm_edit_save_btn_layout).performClick();
		idle();
	}

	static List<ScheduledAlarm> alarms() {
		AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		// The list holds the alarms currently set, so cancelled alarms no longer appear in the
		// counts the tests check.
		return shadowOf(manager).getScheduledAlarms();
	}

	static List<Long> alarmTimes() {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		// Sorted, so tests can compare against an ordered list whatever order the alarms were set
		// in.
		Collections.sort(times);
		return times;
	}

	static long insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// The arguments alternate column name and value, so an even count is required. Each value
		// is stored as its toString text, or as null.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			values.put((String) columnsAndValues[i], value == null ? null : value.toString());
		}
		// The row id is read from the URI that the provider returns for the inserted row.
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
	}

	static long calendar(String name, String account, int color) {
		return insert(Calendars.CONTENT_URI, Calendars.NAME, name, Calendars.ACCOUNT_NAME, account,
				Calendars.CALENDAR_COLOR, color);
	}

	static long event(long calendarId, String title, long start, long end, String rrule) {
		// ALL_DAY is always 0, and a null rrule makes a one-off event.
		return insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendarId, Events.TITLE, title, Events.DTSTART, start,
				Events.DTEND, end, Events.RRULE, rrule, Events.ALL_DAY, 0);
	}

	private static DataManager data() {
		// Callers close the shared instance again after their single operation.
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		dm.open();
		return dm;
	}

	static <T> T store(T event) {
		DataManager dm = data();
		dm.add(event);
		dm.close();
		return event;
	}

	static void update(Object event) {
		DataManager dm = data();
		dm.update(event);
		dm.close();
	}

	static <T> T stored(Class<T> cls, int id) {
		DataManager dm = data();
		// Tests treat a null result as the record having been deleted.
		T event = dm.get(cls, id);
		dm.close();
		return event;
	}

	static <T> List<T> all(Class<T> cls) {
		DataManager dm = data();
		List<T> events = dm.getAll(cls);
		dm.close();
		return events;
	}

	/**
	 * A one-off event, not stored yet, that sets the ringer at start and end.
	 */
	static StartEvent newEvent(String name, long start, long end, int ringerBegins, int ringerEnds) {
		// The event does not repeat unless the caller sets it to, and its until date is FOREVER.
		StartEvent event = new StartEvent();
		event.setName(name);
		event.setActive(true);
		event.setTime(start);
		event.setUntilDate(Event.FOREVER);
		event.setNoiseAction(ringerBegins);
		EndEvent endEvent = new EndEvent();
		endEvent.setTime(end);
		endEvent.setNoiseAction(ringerEnds);
		event.setEndEvent(endEvent);
		return event;
	}
}
