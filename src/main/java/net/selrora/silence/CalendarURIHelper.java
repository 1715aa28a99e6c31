/*
 * Builds GCalStartEvent objects from rows of the calendar provider's Instances table.
 * getEventsForCalendar first loads the stored GCalStartEvents through DataManager. It then scans
 * instances in the coming year and keeps those from the given calendar that start after now,
 * skipping any event id already stored or already taken in this scan, so each event id appears at
 * most once. getNextInstanceOfEvent scans the next three months for the first future row of one
 * event id. Both methods pass the row's columns to makeGCalStartEventFromParams, which picks the
 * color, sets the repeat and all-day flags and attaches an EndEvent holding the end time.
 */
package net.selrora.silence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.GCalParamEvent;
import net.selrora.silence.model.GCalStartEvent;

public class CalendarURIHelper {
	
	private Context context;
	/**
	 * Holds the stored events loaded by getEventsForCalendar; containsGCalEvent reads it, so it is
	 * only valid after that load.
	 */
	private ArrayList<GCalStartEvent> currentEvents;
	
	public CalendarURIHelper (Context context) { 
		this.context = context;
	}
	
	
	/**
	 * Callers get null below Ice Cream Sandwich and must handle it.
	 */
	@SuppressLint("NewApi")
	public Uri getCalendarUri() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return CalendarContract.Calendars.CONTENT_URI;
		}
		return null;
	}
	
	/**
	 * Linear scan of the stored events, matching on the calendar event id.
	 */
	private boolean containsGCalEvent(long eventId){
		for (int i = 0; i < currentEvents.size(); i++) {
			if (currentEvents.get(i).getgEventId() == eventId) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	public ArrayList<GCalStartEvent> getEventsForCalendar(long calendarId){
		// The stored list is reloaded on every call, so events saved between calls are excluded on
		// the next scan.
		DataManager dm = DataManager.getInstance(context);
		dm.open();
        currentEvents = dm.getAll(GCalStartEvent.class);
        dm.close();
		ArrayList<GCalStartEvent> futureEvents = new ArrayList<GCalStartEvent>();
		// Cursor positions follow this array: 0 event id, 1 title, 2 begin, 3 end, 4 rrule, 5
		// calendar id, 6 calendar color, 7 event color, 8 all day. The getLong, getInt and
		// getString indices below depend on this order.
		String[] projection =
		        new String[] {
		                CalendarContract.Instances.EVENT_ID,
		                CalendarContract.Instances.TITLE, 
		                CalendarContract.Instances.BEGIN, 
		                CalendarContract.Instances.END, 
		                CalendarContract.Instances.RRULE,
		                CalendarContract.Instances.CALENDAR_ID,
		                CalendarContract.Instances.CALENDAR_COLOR,
		                CalendarContract.Instances.EVENT_COLOR,
		                CalendarContract.Instances.ALL_DAY,
		                };		  
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		Cursor iCursor =  CalendarContract.Instances.query(context.getContentResolver(), projection, start.getTimeInMillis(), end.getTimeInMillis());
		if (iCursor.moveToFirst()) {
            // A recurring event yields one row per occurrence, so ids records the event ids taken
            // in this scan to keep only one row each.
            ArrayList<Long> ids = new ArrayList<Long>();
		    while (!iCursor.isAfterLast()) {   
		        long currentEventCalId = iCursor.getLong(5);
		        if (currentEventCalId == calendarId) {
		        	long currentEventId = iCursor.getLong(0);
		        	
		        	if (!ids.contains(currentEventId) && !containsGCalEvent(currentEventId)){ 
		        		long startTime = iCursor.getLong(2);
		        		// Occurrences that overlap the window but have already begun are skipped,
		        		// and they are not added to ids. For a recurring event, the first row
		        		// reached that starts after now is therefore the one kept.
		        		if (startTime > System.currentTimeMillis()) {
				        	ids.add(currentEventId);
				            String gEventRRule = iCursor.getString(4);
		            		int gCalColor = iCursor.getInt(6);
		            		int gEventColor = iCursor.getInt(7);
		            		long endTime = iCursor.getLong(3);
		            		GCalStartEvent e = makeGCalStartEventFromParams(currentEventId, iCursor.getString(1), startTime, endTime, gEventRRule, currentEventCalId, gCalColor, gEventColor, iCursor.getInt(8));	
		            		futureEvents.add(e);
		        		}	
		            }
		        }
		        iCursor.moveToNext();
		    }
		}  
		iCursor.close();
		return futureEvents;
	}
	
	@SuppressLint("NewApi")
	public GCalStartEvent getNextInstanceOfEvent(long gEventId){
		String[] projection =
			    new String[] {
			            CalendarContract.Instances.EVENT_ID,
			            CalendarContract.Instances.TITLE, 
			            CalendarContract.Instances.BEGIN, 
			            CalendarContract.Instances.END, 
			            CalendarContract.Instances.RRULE,
			            CalendarContract.Instances.CALENDAR_ID,
			            CalendarContract.Instances.CALENDAR_COLOR,
			            CalendarContract.Instances.EVENT_COLOR,
			            CalendarContract.Instances.ALL_DAY,
			            };
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 3);
		// Measures the duration of the query in milliseconds for the verbose log line below.
		long t = System.currentTimeMillis();
		Cursor iCursor =  CalendarContract.Instances.query(context.getContentResolver(), projection, start.getTimeInMillis(), end.getTimeInMillis());
		Log.v("", "Instance query took " + (System.currentTimeMillis() - t));
		if (iCursor.moveToFirst()) {
		    while (!iCursor.isAfterLast()) {   
		        long currentEventId = iCursor.getLong(0);
		        if (currentEventId == gEventId) {
		        	long startTime = iCursor.getLong(2);
		        	// The cursor is closed here because this return skips the close at the end of
		        	// the method.
		        	if (startTime > System.currentTimeMillis()) {
		        		int gCalColor = iCursor.getInt(6);
		        		int gEventColor = iCursor.getInt(7);
		        		long endTime = iCursor.getLong(3);
		        		GCalStartEvent e = makeGCalStartEventFromParams(currentEventId, iCursor.getString(1), startTime, endTime, iCursor.getString(4), iCursor.getLong(5), gCalColor, gEventColor, iCursor.getInt(8));	
		        		iCursor.close();
		        		return e;
		        	}
		        }
		        iCursor.moveToNext();
		    }
		}
		iCursor.close();
		return null;
	}
	
	public GCalStartEvent getNextAutoGcalEvent(GCalParamEvent e){
		return null;
	}

	
	/**
	 * A null rrule marks the event as non-repeating. A nonzero event color overrides the calendar
	 * color: for example, eventColor 0 with calColor 0xFF3366CC gives 0xFF3366CC. The all-day flag
	 * is set only when isAllDayEvent is exactly 1.
	 */
	public GCalStartEvent makeGCalStartEventFromParams(long eventId, String name, long startTime, long endTime, String rrule, long calId, int calColor, int eventColor, int isAllDayEvent){
		GCalStartEvent gEvent = new GCalStartEvent();
		gEvent.setgEventId(eventId);
		gEvent.setName(name);
		if (rrule == null){
			gEvent.setGCalEventRepeat(false);
		} else {
			gEvent.setGCalEventRepeat(true);
		}
		gEvent.setgCalId(calId);						
		if (eventColor != 0) {
			gEvent.setColor(eventColor);	
		} else {
			gEvent.setColor(calColor);	
		}
 		EndEvent gEndEvent = new EndEvent();
		if (isAllDayEvent == 1){
			gEvent.setAllDayEvent(true);
			// The provider keeps all-day times as UTC midnights: each becomes local midnight of
			// the same date, whatever the device's zone.
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			Calendar local = Calendar.getInstance();
			// clear() zeroes the hour, minute, second and millisecond, so set(y, m, d) yields
			// midnight. For example, startTime 0 (1970-01-01 UTC) on a UTC-5 device becomes local
			// midnight of Jan 1, which is 18000000 ms.
			local.clear();
			utc.setTimeInMillis(startTime);
			local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
			startTime = local.getTimeInMillis();
			utc.setTimeInMillis(endTime);
			local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
			endTime = local.getTimeInMillis();
		} else {
			gEvent.setAllDayEvent(false);
		}
		// Set after the conversion, so all-day events carry local-midnight values.
		gEvent.setTime(startTime);
		gEndEvent.setTime(endTime);
		gEvent.setEndEvent(gEndEvent);
		return gEvent;
	}
}
