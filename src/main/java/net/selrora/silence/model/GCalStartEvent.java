/*
 * Start event with extra calendar fields, whose two display strings are linked through
 * handleTimeInDateString. getTimeString sets that flag and returns empty text when a timed event
 * spans more than a day. getDateString then puts both times into its output, so getTimeString must
 * run first for the date text to match the current times. New instances start with untilDate
 * FOREVER, so no until clause is ever shown for them unless it is changed.
 */
package net.selrora.silence.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GCalStartEvent extends StartEvent {
	protected long gEventId;
	protected long gCalId;
	protected int color;
	protected boolean repeats;
	protected boolean isAllDayEvent;
	
	/**
	 * Set by getTimeString and read by getDateString; it reflects the last getTimeString call, not
	 * necessarily the current start and end times.
	 */
	protected boolean handleTimeInDateString = false;
	
	public GCalStartEvent() {
		super();
		setUntilDate(FOREVER);
	}
	
	@Override
	public String getTimeString() {
		String s = "";
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getTimeAsDate());
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getEndEvent().getTimeAsDate());
		
		// All-day events skip the span check, show "All day" and clear the flag, so their date
		// text never includes times.
		if (!isAllDayEvent()) {
			if (endTime.getTimeInMillis() - startTime.getTimeInMillis() > MILLISECONDS_IN_A_DAY) { // More than 24 hours: the times are shown in the date string instead
				handleTimeInDateString = true;
				return "";
			}
			
			s += getTimeHourAndMinute(startTime);
			
			// The start's am/pm is only omitted when both times share it
			if (startTime.get(Calendar.HOUR_OF_DAY) == 12 ||
					startTime.get(Calendar.HOUR_OF_DAY) == 0 
					|| startTime.get(Calendar.AM_PM) != endTime.get(Calendar.AM_PM)) {
				// Example: 12:00 to 13:00 gives "12pm – 1pm" because a start hour of 12 forces
				// both labels, while 9:30 to 11:00 gives "9:30 – 11am".
				s += getAmPm(startTime) + " – " + getTimeHourAndMinute(endTime) + getAmPm(endTime);
			} else {
				s += " – " + getTimeHourAndMinute(endTime) + getAmPm(endTime);
			}
		} else {
			s += "All day";
		}
		
		handleTimeInDateString = false;
		return s;
	}
	
	@Override
	public String getDateString() {
		String s = "";
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getTimeAsDate());
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getEndEvent().getTimeAsDate());
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, ");
		
		if (handleTimeInDateString) {
			s += getTimeHourAndMinute(startTime) + getAmPm(startTime) 
					+ " on " + sdf.format(startTime.getTime()) 
					+ getDateAndYear(startTime) + " -\n"
					+ getTimeHourAndMinute(endTime) + getAmPm(endTime) 
					+ " on " + sdf.format(endTime.getTime()) 
					+ getDateAndYear(endTime);
		} else {
		
			s += sdf.format(startTime.getTime()) + getDateAndYear(startTime);
			
			// The end is treated as exclusive here: an all-day span from midnight Monday to
			// midnight Wednesday is moved back a day and shows Monday to Tuesday.
			if (endTime.getTimeInMillis() - startTime.getTimeInMillis() > MILLISECONDS_IN_A_DAY) {
				endTime.add(Calendar.DAY_OF_MONTH, -1);
				s += " – " + sdf.format(endTime.getTime()) + getDateAndYear(endTime);
			}
			
			if (doesGCalEventRepeat()) {
				s += " | Repeating";
			}
		}
		
		return s;
	}
	
	public long getgEventId() {
		return gEventId;
	}

	public void setgEventId(long gEventId) {
		this.gEventId = gEventId;
	}
	
	public long getgCalId() {
		return gCalId;
	}

	public void setgCalId(long gCalId) {
		this.gCalId = gCalId;
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public boolean doesGCalEventRepeat() {
		return repeats;
	}
	
	public void setGCalEventRepeat(boolean repeats) {
		this.repeats = repeats;
	}
	
	public boolean isAllDayEvent() {
		return isAllDayEvent;
	}
	
	public void setAllDayEvent(boolean isAllDayEvent) {
		this.isAllDayEvent = isAllDayEvent;
	}
}
