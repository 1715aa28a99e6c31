/*
 * Turns stored silence events and calendar-linked events into AlarmManager broadcasts to
 * OnAlarmReceiver, and removes those alarms again. schedule() is the entry point. It opens the
 * DataManager, runs the silence-event pass and then the calendar pass, closes the DataManager, and
 * raises the refresh-events preference. Each alarm is identified by the data URI of its intent,
 * built from a type prefix, a stored id and, for silence events, a weekday or one-off suffix. The
 * cancel methods rebuild the same URIs to find those alarms again. Each event's saved scheduled
 * flag stops an event that is already armed from being armed a second time.
 */
package net.selrora.silence.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.silence.CalendarURIHelper;
import net.selrora.silence.MainActivity;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.StartEvent;

/**
 * Holds only a context and an alarm manager, so each public method reads the events it needs from
 * the DataManager on every call.
 */
public class ScheduleHelper
{
	private Context context;
	
	 /**
	  * Obtained once in the constructor and used for every set and cancel call in this class.
	  */
	 private AlarmManager mgr;
	 
	 
	 /**
	  * Weekday suffixes appended after a prefix and an id, so each weekly alarm gets its own data
	  * URI. For example, START_EVENT with id 5 on Monday gives STA5MON.
	  */
	 public static final String MONDAY = "MON";
	 public static final String TUESDAY = "TUE";
	 public static final String WEDNESDAY = "WED";
	 public static final String THURSDAY = "THU";
	 public static final String FRIDAY = "FRI";
	 public static final String SATURDAY = "SAT";
	 public static final String SUNDAY = "SUN";
	 
	 /**
	  * Suffix for one-off silence events, so their URIs (for example STA5NON) never match a
	  * weekday alarm of the same id.
	  */
	 public static final String NON_REPEATING = "NON";
	 
	 /**
	  * Type prefixes. Calendar-linked alarms use GSTA or GEND followed by the id only, with no day
	  * suffix, for example GSTA12.
	  */
	 public static final String START_EVENT = "STA";
	 public static final String END_EVENT = "END";
	 public static final String START_GCAL_EVENT = "GSTA";
	 public static final String END_GCAL_EVENT = "GEND";
	
	public ScheduleHelper(
			Context context)
	{
		// Kept for building intents, opening the DataManager and reaching the default preferences.
		this.context = context;
		mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void schedule()
	{
		DataManager dm = DataManager.getInstance(context);
		dm.open();
		// Both passes share this one open DataManager, and silence events are handled before
		// calendar events.
		scheduleSilenceEvents(dm);
		scheduleGCalEvents(dm);
		dm.close();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// Written only after both passes and after the DataManager is closed, so the flag goes up
		// once the stored events already reflect this run's deletions and updates. commit() writes
		// synchronously.
		editor.putBoolean(MainActivity.PREF_REFRESH_EVENTS, true);
		editor.commit();
	}

	/**
	 * Not in use at the moment.
	 * 
	 * @param dm
	 */
	private void scheduleAutoGCalEvents(DataManager dm)
	{
	}
	

	/**
	 * Works in two passes. First each stored calendar event is brought in line with its next
	 * instance from the calendar. Then the list is read again and each active, unscheduled event
	 * gets its alarms.
	 */
	private void scheduleGCalEvents(DataManager dm)
	{
		long currentTime = System.currentTimeMillis();
		ArrayList<GCalStartEvent> gevents = dm.getAll(
				GCalStartEvent.class);
		for(GCalStartEvent event : gevents)
		{
			// A new helper is built for each event, and the lookup is timed only for the verbose
			// log line.
			CalendarURIHelper h = new CalendarURIHelper(context);
			long ti = System.currentTimeMillis();
			GCalStartEvent nextInstance = 
					h.getNextInstanceOfEvent(
							event.getgEventId());
			Log.v("", "getting the next instance "+(System.currentTimeMillis()-ti));
			
			if(nextInstance != null)
			{
				boolean thingsChanged = false;
				
				// Color, repeat and all-day are each copied from the next instance when they
				// differ. Each copy sets thingsChanged, so a single update below saves all of them
				// together.
				int instanceColor = nextInstance.getColor();
				if(event.getColor() != instanceColor)
				{
					//the colors do not match!
					event.setColor(instanceColor);
					thingsChanged = true;
				}
				
				boolean instanceRepeats = nextInstance.doesGCalEventRepeat();
				if(event.doesGCalEventRepeat() != instanceRepeats)
				{
					event.setGCalEventRepeat(instanceRepeats);
					thingsChanged = true;
				}
				
				boolean instanceIsAllDay = nextInstance.isAllDayEvent();
				if(event.isAllDayEvent() != instanceIsAllDay)
				{
					event.setAllDayEvent(instanceIsAllDay);
					thingsChanged = true;
				}
			
				// The start moves forward only when the stored start has passed and the next
				// instance starts later. For example, stored 09:00 yesterday, now 10:00 today and
				// next instance 09:00 tomorrow gives 09:00 tomorrow. Clearing the scheduled flag
				// makes the second pass arm the new time.
				if(event.getTime() < currentTime 
						&& event.getTime() < nextInstance.getTime())
				{
					event.setTime(nextInstance.getTime());
					thingsChanged = true;
					event.setScheduled(false);
				}
				
				// The end time is tested on its own with the same two conditions, so the start and
				// end can move independently of each other.
				if(event.getEndEvent().getTime() < currentTime 
						&& event.getEndEvent().getTime() < nextInstance.getEndEvent().getTime())
				{
					event.getEndEvent().setTime(nextInstance.getEndEvent().getTime());
					thingsChanged = true;
					event.setScheduled(false);
				}
				
				if(thingsChanged)
				{//It changed so we should save that!
					// Written only when a field differed, so an unchanged event causes no database
					// write.
					dm.update(event);
				}
			}
			else
			{
				// With no next instance, the row is deleted only once both its start and its end
				// lie in the past. An event that has not yet ended stays stored.
				if(event.getTime() < currentTime
						&& event.getEndEvent().getTime() < currentTime)
				{
					dm.delete(GCalStartEvent.class, event.getId());
				}
			}
		}
		
		PendingIntent pi; 
		// Read again so that rows deleted in the first pass are not armed.
		gevents = dm.getAll(
				GCalStartEvent.class);
		for(GCalStartEvent event : gevents)
		{
			// The flag is set and saved before any alarm is set. It stays set even when both times
			// have already passed and no alarm is set, until the first pass clears it again.
			if(event.isActive() && !event.isScheduled())
			{
				Log.v("", "A GCal event was scheduled.");
				event.setScheduled(true);
				dm.update(event);

				// Each alarm is set only if its time is still in the future. A past start with a
				// future end arms just the end alarm.
				if(event.getTime() > System.currentTimeMillis())
				{
					Intent i=new Intent(context, OnAlarmReceiver.class);	
					i.putExtra("id", event.getId());
					i.putExtra("isStartEvent", true);
					i.putExtra("isGCalEvent", true);
					// The request code is always 0, so the data URI is what tells these
					// PendingIntents apart. FLAG_UPDATE_CURRENT refreshes the extras of a matching
					// one, and AlarmManager.set with a matching PendingIntent replaces its earlier
					// alarm.
					i.setData(Uri.parse(START_GCAL_EVENT+event.getId()));
					
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.set(AlarmManager.RTC_WAKEUP,
							event.getTime(),
							pi);
					
				}
				
				if(event.getEndEvent().getTime() > System.currentTimeMillis())
				{
					Intent i=new Intent(context, OnAlarmReceiver.class);	
					i.putExtra("isStartEvent", false);
					i.putExtra("id", event.getEndEvent().getId());
					// The end alarm is keyed by the end event's own id, not the start event's id.
					i.setData(Uri.parse(END_GCAL_EVENT+event.getEndEvent().getId()));

					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.set(AlarmManager.RTC_WAKEUP,
							event.getEndEvent().getTime(), 
							pi);
				}
			}					
		}
		
	}
	
	/**
	 * Rebuilds the two URIs used when arming and cancels any alarm that matches. Extras are left
	 * out because intent matching ignores them; only the component and the data count.
	 */
	private void cancelGCalEvent(
			GCalStartEvent event)
	{
		PendingIntent pi; 
			//Start an Event;
				Intent i=new Intent(context, OnAlarmReceiver.class);

				i.setData(Uri.parse(START_GCAL_EVENT+event.getId()));

				pi=PendingIntent.getBroadcast(context, 0, 
						i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mgr.cancel(pi);
				
				
				
			//End the Event
				Intent i2=new Intent(context, OnAlarmReceiver.class);

				i2.setData(Uri.parse(END_GCAL_EVENT+event.getEndEvent().getId()));

				pi=PendingIntent.getBroadcast(context, 0, 
						i2, PendingIntent.FLAG_UPDATE_CURRENT);
				mgr.cancel(pi);
			
	}
	
	/**
	 * Cancels before deleting, because the ids used to rebuild the URIs come from the event. Opens
	 * and closes its own DataManager.
	 */
	public void unScheduleGCalEvent(GCalStartEvent event)
	{
		cancelGCalEvent(event);
		DataManager dm = DataManager.getInstance(context);
		dm.open();
		dm.delete(GCalStartEvent.class, event.getId());
		dm.close();
	}
	
	/**
	 * Finished one-off events and repeating events past their until date are deleted before
	 * anything is scheduled, so they never get alarms; an expired repeating event's weekly alarms
	 * are cancelled first. Only active, unscheduled events are armed.
	 */
	private void scheduleSilenceEvents(DataManager dm)
	{		
		// Taken once, so every expiry test in this pass compares against the same instant.
		long currentTime = System.currentTimeMillis();
		ArrayList<StartEvent> events = dm.getAll(
				StartEvent.class);
		for(StartEvent event : events)
		{
			if(!event.isRepeating() 
					&& event.getEndEvent().getTime() < currentTime)
			{//This is a one off event and it has finished
				// The one-off row is deleted without a cancel call, because by this point both its
				// start and its end are in the past.
				dm.delete(StartEvent.class, event.getId());
			}
			else if(event.isRepeating()
					&& event.getUntilDate() < 
					currentTime
					&& event.getUntilDate() != Event.FOREVER)
			{//the end date of a repeating event has finished.
				// cancelEvent runs before the delete because it rebuilds every weekday URI from
				// this event's ids and day flags. The FOREVER check above keeps open-ended
				// repeating events out of this branch.
				cancelEvent(event);
				dm.delete(StartEvent.class, event.getId());
			}
			else if(event.isActive() && !event.isScheduled())
			{
				Log.v("", "An event was scheduled.");
				// The flag is saved before any alarm is set. A one-off whose start has passed but
				// whose end has not still reaches the set call below, and AlarmManager fires a
				// past-due RTC alarm straight away.
				event.setScheduled(true);
				dm.update(event);
				//Set the alarm to run here.

				Intent i=new Intent(context, OnAlarmReceiver.class);	
				// One intent is reused for every weekday. Only its data changes, and each
				// getBroadcast call takes the intent as it stands at that moment, so each flagged
				// day gets its own PendingIntent.
				i.putExtra("id", event.getId());
				i.putExtra("isStartEvent", true);
				i.putExtra("isGCalEvent", false);
				if(!event.isRepeating())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+NON_REPEATING));
					
					
					PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.set(AlarmManager.RTC_WAKEUP,
							event.getTime(),
							pi);
				}

				else
				{
					// One weekly alarm per flagged day. The first trigger comes from getTimeOnDay
					// for that weekday, and it repeats every INTERVAL_DAY*7, which is 7 ×
					// 86,400,000 = 604,800,000 ms. For example, Monday and Thursday flagged on id
					// 5 gives STA5MON and STA5THU.
					if(event.isMon())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+MONDAY));
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.MONDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isTue())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+TUESDAY));
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.TUESDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isWed())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+WEDNESDAY));
						
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.WEDNESDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isThu())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+THURSDAY));
						
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.THURSDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isFri())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+FRIDAY));
						
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.FRIDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isSat())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+SATURDAY));
						
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.SATURDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					if(event.isSun())
					{
						i.setData(Uri.parse(START_EVENT+event.getId()+SUNDAY));
						
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
								i, PendingIntent.FLAG_UPDATE_CURRENT);
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								event.getTimeOnDay(Calendar.SUNDAY),
								AlarmManager.INTERVAL_DAY*7,pi);
					}
					

				}



				//End the event
				Intent i2=new Intent(context, OnAlarmReceiver.class);	
				i2.putExtra("isStartEvent", false);
				i2.putExtra("id", event.getEndEvent().getId());
				// c1 and c2 hold the start and end instants and are used only to compare their
				// weekdays.
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(event.getTime());
				Calendar c2 = Calendar.getInstance();
				c2.setTimeInMillis(event.getEndEvent().getTime());
				if(!event.isRepeating())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+NON_REPEATING));
					
					PendingIntent pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.set(AlarmManager.RTC_WAKEUP,
							event.getEndEvent().getTime(),pi);
				}
				else
				{
					//If the event ends on a later day than it starts, the end alarm goes on the following day
					PendingIntent pi;
					if(event.isMon())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+MONDAY));
						
					pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						// Example: a start on Friday at 23:00 and an end on Saturday at 01:00 give
						// FRIDAY against SATURDAY. The end alarm is then set at the end's time on
						// Saturday but keyed END<id>FRI, by the start day. cancelEvent relies on
						// that key.
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.MONDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.TUESDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isTue())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+TUESDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.TUESDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.WEDNESDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isWed())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+WEDNESDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.WEDNESDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.THURSDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isThu())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+THURSDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.THURSDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.FRIDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isFri())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+FRIDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.FRIDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.SATURDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isSat())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+SATURDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.SATURDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.SUNDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
					if(event.isSun())
					{
						i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+SUNDAY));
						
						pi=PendingIntent.getBroadcast(context, 0, 
								i2, PendingIntent.FLAG_UPDATE_CURRENT);
						if(c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
						{
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.SUNDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
						else
						{
							// Sunday wraps to Monday when the end falls on a different weekday
							// from the start.
							mgr.setRepeating(AlarmManager.RTC_WAKEUP,
									event.getEndEvent().getTimeOnDay(Calendar.MONDAY),
									AlarmManager.INTERVAL_DAY*7,pi);
						}
					}
				}
			}
			
		}

		
	
	}
	
	/**
	 * Rebuilds every URI that scheduleSilenceEvents could have used for this event and cancels
	 * each match. Only the days flagged now are covered, so the event passed in must carry the
	 * repeat and day flags it was armed with. The stored row and its scheduled flag are left
	 * unchanged.
	 */
	public void cancelEvent(StartEvent event)
	{
		Intent i;
		PendingIntent pi; 
			//Start an Event;
			i=new Intent(context, OnAlarmReceiver.class);
				// These extras match the ones set when arming, though matching depends only on the
				// data URI and the component.
				i.putExtra("id", event.getId());
				i.putExtra("isStartEvent", true);
				i.putExtra("isGCalEvent", false);
			if(!event.isRepeating())
			{
				i.setData(Uri.parse(START_EVENT+event.getId()+NON_REPEATING));
				
				pi=PendingIntent.getBroadcast(context, 0, 
						i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mgr.cancel(pi);
				
			}

			else
			{
				if(event.isMon())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+MONDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isTue())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+TUESDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isWed())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+WEDNESDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isThu())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+THURSDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isFri())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+FRIDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isSat())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+SATURDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				if(event.isSun())
				{
					i.setData(Uri.parse(START_EVENT+event.getId()+SUNDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mgr.cancel(pi);
				}
				
			}
			
			
			
			//End the Event
			Intent i2=new Intent(context, OnAlarmReceiver.class);	
			i2.putExtra("isStartEvent", false);
			i2.putExtra("id", event.getEndEvent().getId());
			
			// End URIs use the end event's id, with the same NON or start-weekday suffix used when
			// arming.
			if(!event.isRepeating())
			{
				i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+NON_REPEATING));
				
				pi=PendingIntent.getBroadcast(context, 0, 
						i2, PendingIntent.FLAG_UPDATE_CURRENT);
				mgr.cancel(pi);
			}
			else
			{
				if(event.isMon())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+MONDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isTue())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+TUESDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isWed())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+WEDNESDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isThu())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+THURSDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isFri())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+FRIDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isSat())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+SATURDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
				if(event.isSun())
				{
					i2.setData(Uri.parse(END_EVENT+event.getEndEvent().getId()+SUNDAY));
					
					pi=PendingIntent.getBroadcast(context, 0, 
							i2, PendingIntent.FLAG_UPDATE_CURRENT);
					mgr.cancel(pi);

				}
			}
	}
	
	public void unScheduleEvent(StartEvent event)
	{
		// Cancels first while the event's ids and flags are at hand, then deletes the row in its
		// own open and close of the DataManager.
		cancelEvent(event);
		DataManager dm = DataManager.getInstance(context);
		dm.open();
		dm.delete(StartEvent.class, event.getId());
		dm.close();
	}
	
}
