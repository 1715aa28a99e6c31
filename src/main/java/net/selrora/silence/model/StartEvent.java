/*
 * Start event paired with an EndEvent, from which it renders two display strings. One is a time
 * range built from the two instants. The other is a date line built from either the start date or
 * the repeat days plus an optional until date. Both string methods read getEndEvent(), so an end
 * event must be set before they are called. Formatting uses SimpleDateFormat and Calendar with the
 * default locale and time zone.
 */
package net.selrora.silence.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StartEvent extends Event {

	protected String name;
	protected EndEvent endEvent;

	protected boolean isRepeating;
	protected boolean isActive;

	// Date booleans
	protected boolean mon;
	protected boolean tue;
	protected boolean wed;
	protected boolean thu;
	protected boolean fri;
	protected boolean sat;
	protected boolean sun;
	/**
	 * FOREVER means no end date. The Java default of 0 is not FOREVER, so a repeating instance
	 * whose until date was never set still gets an until clause.
	 */
	protected long untilDate;
	protected boolean isScheduled = false;

	@Override
	public String getTimeString() {
		String s = "";
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getTimeAsDate());
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getEndEvent().getTimeAsDate());

		// A positive span gives a range; an end at or before the start falls through to the
		// whole-day wording below.
		if (endTime.getTimeInMillis() - startTime.getTimeInMillis() > 0) {
			
			s += getTimeHourAndMinute(startTime);
			
			// The start's am/pm is only omitted when both times share it
			if (startTime.get(Calendar.HOUR_OF_DAY) == 12 ||
					startTime.get(Calendar.HOUR_OF_DAY) == 0 
					|| startTime.get(Calendar.AM_PM) != endTime.get(Calendar.AM_PM)) {
				s += getAmPm(startTime) + " – " + getTimeHourAndMinute(endTime) + getAmPm(endTime);
			} else {
				s += " – " + getTimeHourAndMinute(endTime) + getAmPm(endTime);
			}
			
		} else {
			// When both times are at midnight the text is "All day"; otherwise, for example with
			// start and end both at 22:00, it is "24 hours starting at 10pm".
			if (startTime.get(Calendar.HOUR_OF_DAY) == 0 && startTime.get(Calendar.MINUTE) == 0
					&& endTime.get(Calendar.HOUR_OF_DAY) == 0 && endTime.get(Calendar.MINUTE) == 0) {
				s += "All day";
			} else {
				s += "24 hours starting at " + getTimeHourAndMinute(startTime) + getAmPm(startTime);
			}
		}
		return s;
	}
	
	protected String getAmPm(Calendar c) {
		// HOUR_OF_DAY runs from 0 to 23, so hour 0 gives "am" and hour 12 gives "pm".
		return (c.get(Calendar.HOUR_OF_DAY) < 12) ? "am" : "pm";
	}
	
	protected String getTimeHourAndMinute(Calendar c) {
		SimpleDateFormat sdf;
		// Whole hours drop the minutes: 9:00 formats as "9" and 9:05 as "9:05".
		if (c.get(Calendar.MINUTE) == 0) {
			sdf = new SimpleDateFormat("h");
		} else {
			sdf = new SimpleDateFormat("h:mm");
		}
		return sdf.format(c.getTime());
	}

	@Override
	public String getDateString() {
		String s = "";
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getTimeAsDate());
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(getEndEvent().getTimeAsDate());

		if (isRepeating()) {
			// Named forms are tried in this order: a single day, exactly Saturday and Sunday,
			// exactly Monday to Friday, then all seven days. Any other set is listed from Monday
			// to Sunday; for example, Monday, Wednesday and Friday give "Mon, Wed, Fri".
			int numOfDaysRepeated = getNumberOfDaysRepeated();
			if (numOfDaysRepeated == 1) {
				if (isMon()) {
					s += "Mondays";
				} else if (isTue()) {
					s += "Tuesdays";
				} else if (isWed()) {
					s += "Wednesdays";
				} else if (isThu()) {
					s += "Thursdays";
				} else if (isFri()) {
					s += "Fridays";
				} else if (isSat()) {
					s += "Saturdays";
				} else if (isSun()) {
					s += "Sundays";
				}
			} else if (numOfDaysRepeated == 2 && isSat() && isSun()) {
				s += "Weekends";
			} else if (numOfDaysRepeated == 5 && isMon() && isTue() && isWed()
					&& isThu() && isFri()) {
				s += "Weekdays";
			} else if (isMon() && isTue() && isWed() && isThu() && isFri()
					&& isSat() && isSun()) {
				s += "Every day";
			} else {
				if (isMon()) {
					s += "Mon, ";
				}
				if (isTue()) {
					s += "Tue, ";
				}
				if (isWed()) {
					s += "Wed, ";
				}
				if (isThu()) {
					s += "Thu, ";
				}
				if (isFri()) {
					s += "Fri, ";
				}
				if (isSat()) {
					s += "Sat, ";
				}
				if (isSun()) {
					s += "Sun, ";
				}
				// Strips the trailing ", " after the last listed day. A repeating event with no
				// day set leaves s empty here, and substring then throws
				// StringIndexOutOfBoundsException.
				s = s.substring(0, s.length() - 2);
			}
			long untilMillis = getUntilDate();
			if (untilMillis != FOREVER) {
				Calendar untilCal = Calendar.getInstance();
				untilCal.setTimeInMillis(untilMillis);
				s += " until " + getDateAndYear(untilCal);
			}
		} else {
			s += getDateAndYear(startTime);
		}
		return s;
	}
	
	protected String getDateAndYear(Calendar c) {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf;
		// The year is shown only when it differs from the current year.
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			sdf = new SimpleDateFormat("MMM d");
		} else {
			sdf = new SimpleDateFormat("MMM d, yyyy");
		}
		
		return sdf.format(c.getTime());
	}

	private int getNumberOfDaysRepeated() {
		int repeatedDays = 0;
		if (isMon()) {
			repeatedDays++;
		}
		if (isTue()) {
			repeatedDays++;
		}
		if (isWed()) {
			repeatedDays++;
		}
		if (isThu()) {
			repeatedDays++;
		}
		if (isFri()) {
			repeatedDays++;
		}
		if (isSat()) {
			repeatedDays++;
		}
		if (isSun()) {
			repeatedDays++;
		}
		return repeatedDays;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EndEvent getEndEvent() {
		return endEvent;
	}

	public void setEndEvent(EndEvent endEvent) {
		this.endEvent = endEvent;
	}

	public boolean isRepeating() {
		return isRepeating;
	}

	public void setRepeating(boolean isRepeating) {
		this.isRepeating = isRepeating;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isMon() {
		return mon;
	}

	public void setMon(boolean mon) {
		this.mon = mon;
	}

	public boolean isTue() {
		return tue;
	}

	public void setTue(boolean tue) {
		this.tue = tue;
	}

	public boolean isWed() {
		return wed;
	}

	public void setWed(boolean wed) {
		this.wed = wed;
	}

	public boolean isThu() {
		return thu;
	}

	public void setThu(boolean thu) {
		this.thu = thu;
	}

	public boolean isFri() {
		return fri;
	}

	public void setFri(boolean fri) {
		this.fri = fri;
	}

	public boolean isSat() {
		return sat;
	}

	public void setSat(boolean sat) {
		this.sat = sat;
	}

	public boolean isSun() {
		return sun;
	}

	public void setSun(boolean sun) {
		this.sun = sun;
	}

	public long getUntilDate() {
		return untilDate;
	}

	public void setUntilDate(long untilDate) {
		this.untilDate = untilDate;
	}

	public boolean isScheduled() {
		return isScheduled;
	}

	public void setScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}
}
