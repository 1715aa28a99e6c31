/*
 * Holds the general settings of a silence event: its name, start and end time, start date, weekly
 * repeat days and an optional until date. These live in three Calendar fields that are shown
 * through TextView labels. onCreateView inflates the layout, then onActivityCreated runs initDates
 * before initViews, because the click handlers and the label refresh at the end of initViews read
 * those Calendars. Picker dialogs write the chosen fields into a Calendar through the inner
 * listener classes, and each listener then redraws every label. The public getters and setters let
 * the owning screen load and read the values; they touch the views, so they need initViews to have
 * run first.
 */
package net.selrora.silence;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.Event;

public class EditSilenceEventGeneralFragment extends SherlockFragment {
	private EditText editTxtName;
	private TextView lytStartTime;
	private TextView lytEndTime;
	private TextView lytStartDate;
	private TextView lytUntilDate;
	/**
	 * startDate supplies both the start time and the start date, while only the time of day of
	 * endDate matters, because getEndDate copies startDate's date into it.
	 */
	private Calendar startDate;
	private Calendar endDate;
	/**
	 * Read only when both the repeat box and the until box are checked; getUntilDate then moves
	 * its time to 23:59:59.
	 */
	private Calendar untilDate;
	private CheckBox chkRepeatEvent;
	private CheckBox chkUntilDate;
	private LinearLayout layoutEventFrequencyOnce;
	private LinearLayout layoutEventFrequencyWeeklyDayPicker;
	private LinearLayout layoutEventUntil;
	private ToggleButton chkSunday,chkMonday,chkTuesday,chkWednesday,chkThursday,chkFriday,chkSaturday;
	/**
	 * Both formats are pinned to Locale.US, so labels read like 3:05 PM and an abbreviated month,
	 * day and four-digit year whatever the device language.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
	/**
	 * Root view set in onCreateView and used by initViews for every findViewById lookup.
	 */
	private View v;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDates must come first: initViews ends in refreshRepeatingEventLayouts, which formats
		// all three Calendars into labels and would fail on unset fields.
		initDates();
		initViews();
	}
	/** Initialize all date and calendar objects */
	private void initDates() {
		// Start date defaults to right now
		startDate = Calendar.getInstance();
		// Clearing seconds and milliseconds keeps start times on whole minutes, since the time
		// picker only ever sets hour and minute.
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		
		// End date defaults to 1 hour from now
		endDate = Calendar.getInstance();
		endDate.set(Calendar.SECOND, 0);
		endDate.set(Calendar.MILLISECOND, 0);
		// Adding to HOUR_OF_DAY carries into the date, so 22:30 gives 23:30 and 23:30 gives 00:30
		// on the next day.
		endDate.add(Calendar.HOUR_OF_DAY, 1);
		
		// Until date defaults to 1 day from now
		untilDate = Calendar.getInstance();
		// Seconds are left as they are here; getUntilDate overwrites hour, minute and second
		// whenever the value is read.
		untilDate.set(Calendar.MILLISECOND, 0);
		untilDate.add(Calendar.DATE, 1);
	}
	/** Initialize all views and set up event handlers
	 */
	private void initViews() {
		editTxtName = (EditText) v.findViewById(R.id.edit_alarm_edittext_name);
		lytStartTime = (TextView) v.findViewById(R.id.lyt_start_time);
		lytEndTime = (TextView) v.findViewById(R.id.lyt_end_time);
		lytStartDate = (TextView) v.findViewById(R.id.lyt_occur_on_date);
		chkRepeatEvent = (CheckBox) v.findViewById(R.id.chkbox_repeat_event);
		chkSunday = (ToggleButton) v.findViewById(R.id.toggle_sunday);
		chkMonday = (ToggleButton) v.findViewById(R.id.toggle_monday);
		chkTuesday = (ToggleButton) v.findViewById(R.id.toggle_tuesday);
		chkWednesday = (ToggleButton) v.findViewById(R.id.toggle_wednesday);
		chkThursday = (ToggleButton) v.findViewById(R.id.toggle_thursday);
		chkFriday = (ToggleButton) v.findViewById(R.id.toggle_friday);
		chkSaturday = (ToggleButton) v.findViewById(R.id.toggle_saturday);
		layoutEventFrequencyOnce = (LinearLayout) v.findViewById(R.id.layout_event_frequency_once);
		layoutEventFrequencyWeeklyDayPicker = (LinearLayout) v.findViewById(R.id.layout_event_frequency_weekly_day_picker);
		// Set up event handlers
		lytStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open time picker
				TimePickerDialog startTimePicker = new TimePickerDialog(getActivity(), new StartTimeListener(),
						startDate.get(Calendar.HOUR_OF_DAY),
						startDate.get(Calendar.MINUTE), false);
				startTimePicker.setTitle("Event start time...");
				startTimePicker.show();
			}
		});
		lytEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open time picker
				TimePickerDialog endTimePicker = new TimePickerDialog(getActivity(), new EndTimeListener(),
						endDate.get(Calendar.HOUR_OF_DAY),
						endDate.get(Calendar.MINUTE), false);
				endTimePicker.setTitle("Event end time...");
				endTimePicker.show();
			}
		});
		lytStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open date picker
				DatePickerDialog startDatePicker = new DatePickerDialog(getActivity(), new StartDateListener(),
						startDate.get(Calendar.YEAR),
						startDate.get(Calendar.MONTH),
						startDate.get(Calendar.DATE));
				startDatePicker.setTitle("Event start date...");
				startDatePicker.show();
			}
		});
		chkRepeatEvent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshRepeatingEventLayouts();
				
			}
		});
		// These views are looked up before the closing refreshRepeatingEventLayouts call, which
		// sets layoutEventUntil's visibility.
		layoutEventUntil = (LinearLayout) v.findViewById(R.id.layout_event_until);
		chkUntilDate = (CheckBox) v.findViewById(R.id.checkbox_event_until);
		lytUntilDate = (TextView) v.findViewById(R.id.lyt_until_date);
		// Only enables or disables the until label; getUntilDate checks the box itself, and the
		// label's first enabled state comes from the layout because this listener runs only on
		// later changes.
		chkUntilDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				lytUntilDate.setEnabled(isChecked);
				
			}
		});
		lytUntilDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open date picker
				DatePickerDialog untilDatePicker = new DatePickerDialog(getActivity(), new UntilDateListener(),
						untilDate.get(Calendar.YEAR),
						untilDate.get(Calendar.MONTH),
						untilDate.get(Calendar.DATE));
				untilDatePicker.setTitle("Repeat until...");
				untilDatePicker.show();
				
			}
		});
		// Brings visibility and labels in line with the checkbox state the layout starts with.
		refreshRepeatingEventLayouts();

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_edit_silence_event_general, container, false);
		return v;
	}
	
	
	/** Set all time and date labels to the current values of startDate, endDate and untilDate
	 */
	private void updateDateAndTimeLabels() {
		lytStartTime.setText(timeFormat.format(startDate.getTime()));
		lytStartDate.setText(dateFormat.format(startDate.getTime()));
		lytEndTime.setText(timeFormat.format(endDate.getTime()));
		lytUntilDate.setText(dateFormat.format(untilDate.getTime()));
	}
	
	/**
	 * Swaps the single-date row for the weekday picker and the until row when the event repeats,
	 * and back when it doesn't, then refreshes every label.
	 */
	private void refreshRepeatingEventLayouts() {
		if(chkRepeatEvent.isChecked()) {
			layoutEventFrequencyOnce.setVisibility(View.GONE);
			layoutEventFrequencyWeeklyDayPicker.setVisibility(View.VISIBLE);
			layoutEventUntil.setVisibility(View.VISIBLE);
		}
		else {
			layoutEventFrequencyOnce.setVisibility(View.VISIBLE);
			layoutEventFrequencyWeeklyDayPicker.setVisibility(View.GONE);
			layoutEventUntil.setVisibility(View.GONE);
		}
		updateDateAndTimeLabels();
	}
	
	public void setName(String name) {
		editTxtName.setText(name);
	}
	public String getName() {
		return editTxtName.getText().toString();
	}
	/**
	 * When d is earlier than now, only year, month and day are replaced with today's, and the hour
	 * and minute from d stay; for example, 09:00 three days ago becomes 09:00 today.
	 */
	public void setStartDate(Date d) {
		startDate.setTime(d);
		Calendar c = Calendar.getInstance();
		if(startDate.getTimeInMillis() < c.getTimeInMillis()) {
			// don't let user set start date to be in the past
			startDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		}
		updateDateAndTimeLabels();
	}
	/**
	 * For a repeating event this rewrites the startDate field itself to today's date at the chosen
	 * time, and adds a day if that moment has already passed. For example, at 18:00 a start of
	 * 08:00 becomes 08:00 tomorrow, and later labels and getEndDate see the moved date.
	 */
	public Date getStartDate() {
		if(getIsRepeating()) {
			// Repeating events use their weekly schedules. They do not actually occur ONLY on the day of the startDate
			Calendar c = Calendar.getInstance();
			startDate.set(Calendar.MONTH, c.get(Calendar.MONTH));
			startDate.set(Calendar.DATE, c.get(Calendar.DATE));
			startDate.set(Calendar.YEAR, c.get(Calendar.YEAR));
			
				// c still holds the current moment with its seconds, while startDate has whole
				// minutes, so a start at the present minute counts as past and moves to tomorrow.
				if(c.getTimeInMillis() > startDate.getTimeInMillis())
					startDate.add(Calendar.DAY_OF_WEEK , 1);
			
		}
		return startDate.getTime();
	}
	public void setEndDate(Date d) {
		endDate.setTime(d);
		Calendar c = Calendar.getInstance();
		if(endDate.getTimeInMillis() < c.getTimeInMillis()) {
			// don't let user set end date to be in the past
			endDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		}
		updateDateAndTimeLabels();
	}
	/**
	 * The result depends on startDate as it stands, so calling getStartDate first lets a repeating
	 * event's end follow its moved date.
	 */
	public Date getEndDate() {
		// Set endDate's year, month and day to what startDate's are
		endDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
		endDate.set(Calendar.DATE, startDate.get(Calendar.DATE));
		endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
		
		
			// An end time earlier than the start means the event runs past midnight: start 22:00
			// and end 01:00 give an end of 01:00 on the next day. Equal times stay on the same
			// day.
			if(endDate.getTimeInMillis() < startDate.getTimeInMillis())
				endDate.add(Calendar.DAY_OF_WEEK , 1);
		
		return endDate.getTime();
	}
	public void setUntilDate(Date d) {
		untilDate.setTime(d);
		updateDateAndTimeLabels();
	}
	public void setUntilDateChk(boolean chk) {
		chkUntilDate.setChecked(chk);
	}
	/**
	 * The until day ends at 23:59:59 of the chosen date. FOREVER is returned when the event does
	 * not repeat or no until date is checked, so callers must test for it.
	 */
	public long getUntilDate() {
		// Both boxes are required, so an until date left checked on an event that no longer
		// repeats is ignored.
		if(chkUntilDate.isChecked() && chkRepeatEvent.isChecked()) {
			// Treat the until date as the very end of the until day
			untilDate.set(Calendar.HOUR_OF_DAY, 23);
			untilDate.set(Calendar.MINUTE, 59);
			untilDate.set(Calendar.SECOND, 59);
			return untilDate.getTimeInMillis();
		}
		else
			return Event.FOREVER;
	}
	public boolean getIsRepeating() {
		return chkRepeatEvent.isChecked();
	}
	public void setIsRepeating(boolean isRepeating) {
		chkRepeatEvent.setChecked(isRepeating);
		refreshRepeatingEventLayouts();
	}
	/**
	 * Each day getter also requires the repeat box, so a toggle left on while the day picker is
	 * hidden never counts as a chosen day.
	 */
	public boolean getSundayChk() {
		return chkSunday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setSundayChk(boolean chk) {
		chkSunday.setChecked(chk);
	}
	public boolean getMondayChk() {
		return chkMonday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setMondayChk(boolean chk) {
		chkMonday.setChecked(chk);
	}
	public boolean getTuesdayChk() {
		return chkTuesday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setTuesdayChk(boolean chk) {
		chkTuesday.setChecked(chk);
	}
	public boolean getWednesdayChk() {
		return chkWednesday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setWednesdayChk(boolean chk) {
		chkWednesday.setChecked(chk);
	}
	public boolean getThursdayChk() {
		return chkThursday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setThursdayChk(boolean chk) {
		chkThursday.setChecked(chk);
	}
	public boolean getFridayChk() {
		return chkFriday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setFridayChk(boolean chk) {
		chkFriday.setChecked(chk);
	}
	public boolean getSaturdayChk() {
		return chkSaturday.isChecked() && chkRepeatEvent.isChecked();
	}
	public void setSaturdayChk(boolean chk) {
		chkSaturday.setChecked(chk);
	}
	
	
	/**
	 * Changes only hour and minute, so the date chosen through StartDateListener and the zeroed
	 * seconds are kept.
	 */
	private class StartTimeListener implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			startDate.set(Calendar.MINUTE, minute);
			updateDateAndTimeLabels();
		}
		
	}
	private class EndTimeListener implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			endDate.set(Calendar.MINUTE, minute);
			updateDateAndTimeLabels();
		}
		
	}
	/**
	 * DatePickerDialog and Calendar both number months from 0, so monthOfYear is stored unchanged.
	 */
	private class StartDateListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startDate.set(Calendar.YEAR, year);
			startDate.set(Calendar.MONTH, monthOfYear);
			startDate.set(Calendar.DATE, dayOfMonth);
			updateDateAndTimeLabels();
			
		}
		
	}
	/**
	 * The time on untilDate is left alone here because getUntilDate sets it when the value is
	 * read.
	 */
	private class UntilDateListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			untilDate.set(Calendar.YEAR, year);
			untilDate.set(Calendar.MONTH, monthOfYear);
			untilDate.set(Calendar.DATE, dayOfMonth);
			updateDateAndTimeLabels();
			
		}
	}
	
}
