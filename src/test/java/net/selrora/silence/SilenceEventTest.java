/*
 * End-to-end tests of the silence-event screens. They cover creating events through the editor and
 * its dialogs, the save refusals, editing a stored event, adding, editing and deleting toggles,
 * switching a row off and on, multi-select deletion and collapsing the list. Each test launches
 * MainActivity or the editor through Screens and acts by clicks. It then checks the stored
 * records, the list rows and the alarms left in the shadow AlarmManager.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.StartEvent;

@RunWith(RobolectricTestRunner.class)
public class SilenceEventTest {

	/**
	 * A day as the lists print it: the year only when it is not this year's.
	 */
	private static String dayText(Calendar day) {
		// Uses the US month abbreviation in upper case, adding ", yyyy" only when the day falls
		// outside the current year, as the list rows print it.
		boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		return new SimpleDateFormat(thisYear ? "MMM d" : "MMM d, yyyy", Locale.US).format(day.getTime()).toUpperCase();
	}

	@Test
	public void createsOneOffEventWithAlarmsAndListRow() {
		ActivityController<MainActivity> controller = launchMain();
		MainActivity main = controller.get();
		EditEventActivity edit = addNew(main, R.id.layoutAddNewSilenceEvent_dialogAddNewEvent);
		((EditText) edit.findViewById(R.id.edit_alarm_edittext_name)).setText("Meeting");
		pickTime(edit, R.id.lyt_start_time, 10, 0);
		pickTime(edit, R.id.lyt_end_time, 11, 0);
		pickDate(edit, R.id.lyt_occur_on_date, daysFromNow(1));
		save(edit);
		// The combined ringer-and-notification toggle vibrates at the start and returns to the
		// previous state at the end.
		addToggle(edit, "Ringer and notification", "Vibrate", "Return to previous");
		save(edit);
		assertTrue(edit.isFinishing());
		// MainActivity is paused and resumed before its list is read, as when the user comes back
		// from the editor.
		controller.pause().resume();

		List<StartEvent> events = all(StartEvent.class);
		assertEquals(1, events.size());
		StartEvent event = events.get(0);
		assertEquals("Meeting", event.getName());
		assertEquals(at(1, 10), event.getTime());
		assertEquals(at(1, 11), event.getEndEvent().getTime());
		assertEquals(Event.VOLUME_VIBRATE, event.getNoiseAction());
		assertEquals(Event.RETURN_TO_PREVIOUS, event.getEndEvent().getNoiseAction());

		LinearLayout list = (LinearLayout) main.findViewById(R.id.layoutListOfSilenceEvents_activityMain);
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Meeting", text(row.findViewById(R.id.event_list_name)));
		// Both times are in the morning, so only the end carries AM, and whole hours show no
		// minutes; compare "9AM – 5:30PM" below.
		assertEquals("10 – 11AM", text(row.findViewById(R.id.event_list_time)));
		assertEquals(dayText(daysFromNow(1)), text(row.findViewById(R.id.event_list_date)));
		ImageView icon = (ImageView) row.findViewById(R.id.event_list_toggle_img1);
		assertEquals(R.drawable.icon_vibrate, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A one-off event gets exactly one alarm at its start and one at its end.
		assertEquals(Arrays.asList(at(1, 10), at(1, 11)), alarmTimes());
	}

	@Test
	public void repeatingEventGetsWeeklyAlarmPairPerWeekday() {
		ActivityController<MainActivity> controller = launchMain();
		MainActivity main = controller.get();
		EditEventActivity edit = addNew(main, R.id.layoutAddNewSilenceEvent_dialogAddNewEvent);
		pickTime(edit, R.id.lyt_start_time, 9, 0);
		pickTime(edit, R.id.lyt_end_time, 17, 30);
		edit.findViewById(R.id.chkbox_repeat_event).performClick();
		edit.findViewById(R.id.toggle_monday).performClick();
		edit.findViewById(R.id.toggle_wednesday).performClick();
		// Turns on the until limit; the date picked next appears in the row after "UNTIL".
		edit.findViewById(R.id.checkbox_event_until).performClick();
		Calendar until = daysFromNow(60);
		pickDate(edit, R.id.lyt_until_date, until);
		save(edit);
		addToggle(edit, "Wifi", "Turn off", "Turn on");
		save(edit);
		controller.pause().resume();

		List<ScheduledAlarm> alarms = alarms();
		// Two ticked weekdays times a start and an end give 4 alarms. Each repeats every 7 days
		// and must lie in the future, and the Monday pair accounts for exactly 2 of them.
		assertEquals(4, alarms.size());
		int mondays = 0;
		for (ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(alarm.getTriggerAtMs());
			assertTrue(c.getTimeInMillis() > System.currentTimeMillis());
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				mondays++;
			} else {
				assertEquals(Calendar.WEDNESDAY, c.get(Calendar.DAY_OF_WEEK));
			}
		}
		assertEquals(2, mondays);
		View row = ((LinearLayout) main.findViewById(R.id.layoutListOfSilenceEvents_activityMain)).getChildAt(0);
		assertEquals("9AM – 5:30PM", text(row.findViewById(R.id.event_list_time)));
		assertEquals("MON, WED UNTIL " + dayText(until), text(row.findViewById(R.id.event_list_date)));
	}

	/**
	 * Saves, then requires the latest alert to carry the message, the editor to stay open, and
	 * nothing to be stored of either event kind.
	 */
	private static void assertRefused(EditEventActivity edit, String message) {
		save(edit);
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());
		assertTrue(all(StartEvent.class).isEmpty());
		assertTrue(all(GCalStartEvent.class).isEmpty());
	}

	@Test
	public void saveRefusesBadInput() {
		// Each refusal case uses a fresh editor so that no input carries over from the case
		// before.
		EditEventActivity edit = openEditor(false);
		edit.findViewById(R.id.chkbox_repeat_event).performClick();
		save(edit);
		addToggle(edit, "Wifi", "Turn off", "Turn on");
		assertRefused(edit, "Your repeating event is not set to repeat on any day of the week!");

		edit = openEditor(false);
		// With yesterday picked, the start time has already passed.
		pickDate(edit, R.id.lyt_occur_on_date, daysFromNow(-1));
		save(edit);
		addToggle(edit, "Wifi", "Turn off", "Turn on");
		assertRefused(edit, "Your event's start time has already passed!");

		edit = openEditor(false);
		pickDate(edit, R.id.lyt_occur_on_date, daysFromNow(1));
		save(edit);
		assertRefused(edit, "You haven't set any toggles yet!");

		edit = openEditor(true);
		save(edit);
		addToggle(edit, "Wifi", "Turn off", "Turn on");
		assertRefused(edit, "You haven't selected a calendar event yet!");

		edit = openEditor(true);
		edit.findViewById(R.id.edit_event_calendar_radio_multi_event).performClick();
		save(edit);
		addToggle(edit, "Wifi", "Turn off", "Turn on");
		assertRefused(edit, "Multiple calendar events are not supported yet!");
	}

	private static boolean checked(android.app.Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void editLoadsStoredEventAndSavesSameRecord() {
		Calendar until = daysFromNow(30);
		// The seeded event runs on Monday and Wednesday from 18:00 to 19:00, starting two days
		// ahead, until 30 days ahead. Clicking its row must open the editor filled from the stored
		// record.
		StartEvent seeded = newEvent("Gym", at(2, 18), at(2, 19), Event.VOLUME_SILENT, Event.RETURN_TO_PREVIOUS);
		seeded.setRepeating(true);
		seeded.setMon(true);
		seeded.setWed(true);
		seeded.setUntilDate(until.getTimeInMillis());
		seeded.setWifiAction(Event.SERVICE_OFF);
		seeded.getEndEvent().setWifiAction(Event.NO_CHANGE);
		store(seeded);
		MainActivity main = launchMain().get();
		View row = ((LinearLayout) main.findViewById(R.id.layoutListOfSilenceEvents_activityMain)).getChildAt(0);
		row.findViewById(R.id.event_list_layout).performClick();
		EditEventActivity edit = openStarted(main);

		assertEquals("Gym", text(edit.findViewById(R.id.edit_alarm_edittext_name)));
		// The editor shows times as "6:00 PM", unlike the compact form used in the list rows.
		assertEquals("6:00 PM", text(edit.findViewById(R.id.lyt_start_time)));
		assertEquals("7:00 PM", text(edit.findViewById(R.id.lyt_end_time)));
		assertTrue(checked(edit, R.id.chkbox_repeat_event));
		assertTrue(checked(edit, R.id.toggle_monday) && checked(edit, R.id.toggle_wednesday));
		assertFalse(checked(edit, R.id.toggle_tuesday) || checked(edit, R.id.toggle_sunday));
		assertTrue(checked(edit, R.id.checkbox_event_until));
		assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(until.getTime()), text(edit.findViewById(R.id.lyt_until_date)));
		LinearLayout toggles = (LinearLayout) edit.findViewById(R.id.layoutListOfToggles_fragmentToggles);
		// The children at indexes 1 and 3 hold the rows for the ringer toggle and the wifi toggle.
		assertEquals(4, toggles.getChildCount());
		assertEquals("Silent", text(toggles.getChildAt(1).findViewById(R.id.toggleEventBeginsAction)));
		assertEquals("Return to previous", text(toggles.getChildAt(1).findViewById(R.id.toggleEventEndsAction)));
		assertEquals("WIFI", text(toggles.getChildAt(3).findViewById(R.id.toggleName)));
		assertEquals("No change", text(toggles.getChildAt(3).findViewById(R.id.toggleEventEndsAction)));

		((EditText) edit.findViewById(R.id.edit_alarm_edittext_name)).setText("Swim");
		edit.findViewById(R.id.toggle_friday).performClick();
		save(edit);
		List<StartEvent> events = all(StartEvent.class);
		assertEquals(1, events.size());
		StartEvent saved = events.get(0);
		// Saving an edit must update the same start and end records rather than add new ones.
		assertEquals(seeded.getId(), saved.getId());
		assertEquals(seeded.getEndEvent().getId(), saved.getEndEvent().getId());
		assertEquals("Swim", saved.getName());
		assertTrue(saved.isMon() && saved.isWed() && saved.isFri());
		assertEquals(Event.SERVICE_OFF, saved.getWifiAction());
	}

	@Test
	public void editCancelsAlarmsOfUntickedWeekday() {
		StartEvent seeded = newEvent("Choir practice", at(1, 19), at(1, 20), Event.VOLUME_SILENT, Event.RETURN_TO_PREVIOUS);
		seeded.setRepeating(true);
		seeded.setMon(true);
		seeded.setFri(true);
		store(seeded);
		ActivityController<MainActivity> controller = launchMain();
		// Monday and Friday each get a start and an end alarm, which makes 4.
		assertEquals(4, alarms().size());
		rows(controller.get()).getChildAt(0).findViewById(R.id.event_list_layout).performClick();
		EditEventActivity edit = openStarted(controller.get());
		edit.findViewById(R.id.toggle_friday).performClick();
		save(edit);
		controller.pause().resume();

		// Unticking Friday and saving cancels that day's pair, leaving only the 2 Monday alarms.
		assertEquals(2, alarms().size());
		for (ScheduledAlarm alarm : alarms()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
		}
	}

	/**
	 * Opens the chooser, collects the labels of the shown boxes in CHOOSER_BOXES order, then
	 * cancels it so the dialog does not stay open over the screen.
	 */
	private static List<String> chooserOffers(EditEventActivity edit) {
		edit.findViewById(R.id.txtAddNewToggle_fragmentToggle).performClick();
		idle();
		android.app.Dialog chooser = ShadowDialog.getLatestDialog();
		List<String> offered = new ArrayList<String>();
		for (int box : CHOOSER_BOXES) {
			if (chooser.findViewById(box).isShown()) {
				offered.add(text(chooser.findViewById(box)));
			}
		}
		chooser.findViewById(R.id.toggleChooserCancelButton).performClick();
		idle();
		return offered;
	}

	@Test
	public void togglesAreAddedEditedAndDeleted() {
		EditEventActivity edit = openEditor(false);
		save(edit);
		assertEquals(Arrays.asList("Ringer and notification", "Media", "Alarm", "Wifi", "Bluetooth", "Mobile data"),
				chooserOffers(edit));

		edit.findViewById(R.id.txtAddNewToggle_fragmentToggle).performClick();
		idle();
		// The second sound box is the media toggle, as the editor title checked below confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.toggleChooserSoundBox2).performClick();
		idle();
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		assertEquals("MEDIA VOLUME", text(editor.findViewById(R.id.toggleEditorTitle)));
		View volume = editor.findViewById(R.id.toggleEditorEventBeginsVolumeChooserLayout);
		// The volume chooser stays hidden until "Normal volume" is picked for the start.
		assertEquals(View.GONE, volume.getVisibility());
		select((Spinner) editor.findViewById(R.id.toggleEditorEventBeginsSpinner), "Normal volume");
		assertEquals(View.VISIBLE, volume.getVisibility());
		((SeekBar) editor.findViewById(R.id.toggleEditorEventBeginsVolumeChooserSeekBar)).setProgress(4);
		editor.findViewById(R.id.toggleEditorSaveButton).performClick();
		idle();
		LinearLayout toggles = (LinearLayout) edit.findViewById(R.id.layoutListOfToggles_fragmentToggles);
		// The seek bar progress of 4 is shown as level 5, one above the progress value.
		assertEquals("Volume level: 5", text(toggles.getChildAt(1).findViewById(R.id.toggleEventBeginsAction)));
		assertEquals("Return to previous", text(toggles.getChildAt(1).findViewById(R.id.toggleEventEndsAction)));
		assertFalse(chooserOffers(edit).contains("Media"));

		// Editing the toggle reopens the editor with the saved choice and the seek bar at 4 again.
		toggles.getChildAt(1).findViewById(R.id.toggleEditButton).performClick();
		idle();
		editor = ShadowDialog.getLatestDialog();
		assertEquals("Normal volume", ((Spinner) editor.findViewById(R.id.toggleEditorEventBeginsSpinner)).getSelectedItem());
		assertEquals(4, ((SeekBar) editor.findViewById(R.id.toggleEditorEventBeginsVolumeChooserSeekBar)).getProgress());
		setEditor("Silent", "No change");
		assertEquals("Silent", text(toggles.getChildAt(1).findViewById(R.id.toggleEventBeginsAction)));
		assertEquals("No change", text(toggles.getChildAt(1).findViewById(R.id.toggleEventEndsAction)));

		toggles.getChildAt(1).findViewById(R.id.toggleDeleteButton).performClick();
		// The negative answer keeps the toggle, so the count stays at 2; the positive answer then
		// removes it, shows the empty-list text and offers Media again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, toggles.getChildCount());
		toggles.getChildAt(1).findViewById(R.id.toggleDeleteButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.txtNoTogglesSet_fragmentToggles).getVisibility());
		assertTrue(chooserOffers(edit).contains("Media"));

		// With this preference set to true, the chooser splits the ringer and notification into
		// two offers, 7 in all, without the editor being reopened.
		PreferenceManager.getDefaultSharedPreferences(edit).edit().putBoolean("forceRingerNotificationSplit", true).commit();
		assertEquals(Arrays.asList("Ringer", "Notification", "Media", "Alarm", "Wifi", "Bluetooth", "Mobile data"),
				chooserOffers(edit));
	}

	private static LinearLayout rows(MainActivity main) {
		return (LinearLayout) main.findViewById(R.id.layoutListOfSilenceEvents_activityMain);
	}

	@Test
	public void switchingRowOffCancelsAlarmsAndOnSchedulesAgain() {
		StartEvent seeded = store(newEvent("Meeting", at(1, 10), at(1, 11), Event.VOLUME_VIBRATE, Event.RETURN_TO_PREVIOUS));
		MainActivity main = launchMain().get();
		assertEquals(2, alarms().size());
		// The row's event_list_color view is its on/off switch. Off cancels both alarms and stores
		// the event as inactive; on sets the alarms again and stores it as active.
		ToggleButton onOff = (ToggleButton) rows(main).getChildAt(0).findViewById(R.id.event_list_color);
		assertTrue(onOff.isChecked());

		onOff.performClick();
		assertTrue(alarms().isEmpty());
		assertFalse(stored(StartEvent.class, seeded.getId()).isActive());

		onOff.performClick();
		assertEquals(2, alarms().size());
		assertTrue(stored(StartEvent.class, seeded.getId()).isActive());
	}

	/**
	 * The shown text view of the screen whose text matches, or null.
	 */
	private static TextView shownText(View view, String regex) {
		// A depth-first search over the view tree. String.matches must match the whole text, so
		// "\\d+ selected" finds only a title such as "2 selected".
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(regex)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shownText(((ViewGroup) view).getChildAt(i), regex);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String title(MainActivity main) {
		idle();
		TextView title = shownText(main.getWindow().getDecorView(), "\\d+ selected");
		// Null means no selection title is shown, that is, selection mode has ended.
		return title == null ? null : title.getText().toString();
	}

	private static void clickDelete(MainActivity main) {
		idle();
		shownText(main.getWindow().getDecorView(), "Delete").performClick();
		idle();
	}

	@Test
	public void selectedEventsAreDeletedAfterYesOnly() {
		store(newEvent("One", at(1, 8), at(1, 9), Event.VOLUME_SILENT, Event.NO_CHANGE));
		store(newEvent("Two", at(1, 10), at(1, 11), Event.VOLUME_SILENT, Event.NO_CHANGE));
		store(newEvent("Three", at(1, 12), at(1, 13), Event.VOLUME_SILENT, Event.NO_CHANGE));
		MainActivity main = launchMain().get();
		View first = rows(main).getChildAt(0).findViewById(R.id.event_list_layout);
		View second = rows(main).getChildAt(1).findViewById(R.id.event_list_layout);

		// A long click starts selection with one row. Later plain clicks add or remove rows, and
		// removing the last selected row ends the mode.
		first.performLongClick();
		assertEquals("1 selected", title(main));
		second.performClick();
		assertEquals("2 selected", title(main));
		second.performClick();
		first.performClick();
		assertEquals(null, title(main));

		first.performLongClick();
		second.performClick();
		clickDelete(main);
		// Answering no keeps all 3 rows. Answering yes deletes both selected events and their
		// alarms, leaving "Three" and its 2 alarms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, rows(main).getChildCount());
		clickDelete(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, rows(main).getChildCount());
		assertEquals(1, all(StartEvent.class).size());
		assertEquals("Three", all(StartEvent.class).get(0).getName());
		assertEquals(2, alarms().size());
	}

	@Test
	public void sectionHeaderCollapsesAndExpandsItsList() {
		store(newEvent("One", at(1, 8), at(1, 9), Event.VOLUME_SILENT, Event.NO_CHANGE));
		MainActivity main = launchMain().get();
		View header = main.findViewById(R.id.layoutHeaderSilenceEvents_activityMain);
		// Each click on the header switches the list between gone and visible.
		header.performClick();
		assertEquals(View.GONE, rows(main).getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, rows(main).getVisibility());
	}
}
