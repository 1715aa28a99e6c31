/*
 * Shows the saved silence events and calendar-linked events as two collapsible lists, and lets the
 * user toggle, open, multi-select and delete them. onCreate loads preferences and the DataManager,
 * runs a one-time migration of the old event table into StartEvent and EndEvent rows, builds the
 * views, and sets a refresh flag. onResume checks that flag, and when it is set it runs the
 * scheduler, reloads both lists from the database and rebuilds one row per event.
 * setUpTogglesForView then fills each row with action icons. A long press starts an action mode
 * that collects the selected events in shared lists, and deleting them unschedules each one and
 * rebuilds the screen.
 */
package net.selrora.silence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.datamanagementefficient.library.SQLHelper;
import net.selrora.silence.ads.R;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.OldSilenceEvent;
import net.selrora.silence.model.StartEvent;
import net.selrora.silence.scheduling.ScheduleHelper;

public class MainActivity extends SherlockActivity {
	
	/**
	 * Preference flag read in onResume; when true, the next resume reschedules and rebuilds the
	 * lists, and scheduleEventsAndRefreshViews then resets it to false.
	 */
	public static final String PREF_REFRESH_EVENTS = "prefRefreshEvents";
	public static final String PREF_SHOW_ADS = "prefShowAds";
	
	/**
	 * Set once upgradeToV2 has run, so the old-table migration is tried only on the first launch.
	 */
	private static final String PREF_SILENCE_UPDATED_TO_V2 = "prefV2Update";
	/**
	 * Static, so its value is shared by every instance; refreshAdShowingState sets it from whether
	 * the unlocker package is installed.
	 */
	public static boolean showAds = true;
	
	/**
	 * Both empty flags start true and are recomputed by updateViews; when both are true the "no
	 * events" text replaces the scroll view.
	 */
	boolean silenceStartEventListIsEmpty = true;
	boolean gCalStartEventListIsEmpty = true;
	/**
	 * True while the action mode is open; row clicks then toggle selection instead of opening the
	 * editor, and the add-event button does nothing.
	 */
	boolean selectModeEnabled = false;
	
	private TextView layoutAddNewEvent;
	private TextView layoutHeaderSilenceEvents;
	private LinearLayout layoutListSilenceEvents;
	private TextView layoutHeaderGCalEvents;
	private LinearLayout layoutListGCalEvents;
	private TextView txtNoEvents;
	private ArrayList<StartEvent> listOfSilenceStartEvents;
	private ScrollView scrollViewAllEvents;
	private ArrayList<GCalStartEvent> listOfGCalStartEvents;
	private SharedPreferences prefs;
	/**
	 * The three selection lists are null until onCreateActionMode first runs, so handleSelect must
	 * start the action mode before it touches them.
	 */
	private ArrayList<StartEvent> selectedSilenceEvents;
	private ArrayList<GCalStartEvent> selectedGCalEvents;
	private ArrayList<View> selectedViews; 
    /**
     * Null whenever no action mode is open; handleSelect uses that to decide whether to start one.
     */
    private ActionMode mActionMode;
	
	private DataManager dm;
	
	 /**
	  * Drives the multi-select mode: creating it resets the selection lists, the delete item asks
	  * for confirmation and unschedules the selected events, and destroying it clears the
	  * highlight on the selected views.
	  */
	 private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	        // Called when the action mode is created; startActionMode() was called
	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	            selectModeEnabled = true;
	        	// Fresh lists on each new mode, so a selection never carries over from an earlier
	        	// mode.
	        	selectedSilenceEvents = new ArrayList<StartEvent>();
	            selectedGCalEvents = new ArrayList<GCalStartEvent>();
	            selectedViews = new ArrayList<View>();
	        	
	            // Inflate a menu resource providing context menu items
	            MenuInflater inflater = mode.getMenuInflater();
	            inflater.inflate(R.menu.longpress_menu_event_activity_main, menu);
	            return true;
	        }

	        // Called each time the action mode is shown. Always called after onCreateActionMode, but
	        // may be called multiple times if the mode is invalidated.
	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	            // Returning false tells the framework the menu was not changed here.
	            return false; // Return false if nothing is done
	        }

	        // Called when the user selects a contextual menu item
	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	            switch (item.getItemId()) {
	                case R.id.menu_main_listview_delete_event:
	            		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	        			builder.setTitle(null);
	        			builder.setMessage("Delete the selected event(s)?");
	        			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int which) {
	        					// onDestroyActionMode leaves the selection lists untouched, so the
	        					// loops below still see every selected event after the mode is
	        					// finished.
	        					mActionMode.finish();
	        					int i;
		        	            // Silence events and calendar events are unscheduled through
		        	            // separate calls, one per list; scheduleEventsAndRefreshViews then
		        	            // reschedules what is left and rebuilds both lists.
		        	            ScheduleHelper sch = new ScheduleHelper(MainActivity.this);
	        					for(i = 0; i < selectedSilenceEvents.size(); i++) {
	        						sch.unScheduleEvent(selectedSilenceEvents.get(i));
	        					}
	        					for(i = 0; i < selectedGCalEvents.size(); i++) {
	        						sch.unScheduleGCalEvent(selectedGCalEvents.get(i));
	        					}
	        					dialog.dismiss();
	        		        	scheduleEventsAndRefreshViews();
	        		        }
	        			});
	        			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
	        				}
	        			});
	        			AlertDialog alert = builder.create();
	        			alert.show();
	                	return true;
	            }
	            return false;
	        }
	        
	        // Called when the user exits the action mode
	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	        	// Clears the highlight on every view ever added during this mode, then marks the
	        	// mode closed so clicks open the editor again.
	        	for(int i = 0; i < selectedViews.size(); i++)
	                selectedViews.get(i).setSelected(false);
	            selectModeEnabled = false;
	            mActionMode = null;
	        }
			
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// init must run first, because the lines below read prefs.
		init();
		
		// With readAgain false, defaults from the preferences XML are applied only if they have
		// not been applied before, so user values are kept.
		PreferenceManager.setDefaultValues(MainActivity.this, R.xml.preferences, false);
		
		boolean updatedToV2 = prefs.getBoolean(PREF_SILENCE_UPDATED_TO_V2, false);
		// The migration runs before any view is built or any event is read, so the first list
		// already shows the converted events.
		if(updatedToV2 == false)
			upgradeToV2();
		setContentView(R.layout.activity_main);
		initViews();
		
		SharedPreferences.Editor editor = prefs.edit();
		// Forces a full schedule and rebuild on the first onResume after creation.
		editor.putBoolean(PREF_REFRESH_EVENTS, true);
		editor.commit();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so installing or removing the unlocker package takes effect the
		// next time the screen is shown.
		refreshAdShowingState();
		if(prefs.getBoolean(PREF_REFRESH_EVENTS, false))
			scheduleEventsAndRefreshViews();
	}

	/**
	 * Schedules first and rebuilds second, so the rows reflect whatever scheduling wrote to the
	 * database; each step's duration is logged in milliseconds.
	 */
	private void scheduleEventsAndRefreshViews()
	{
		long startTime = System.currentTimeMillis();
		
		scheduleAllEvents();
		long elapsedTime = System.currentTimeMillis() - startTime;
		Log.v("", "Scheduling took " + elapsedTime);
		startTime = System.currentTimeMillis();
		
		updateViews();
		
		elapsedTime = System.currentTimeMillis() - startTime;
		Log.v("", "UI took " + elapsedTime);
		
		// Only when both lists are empty is the scroll view hidden; one event of either kind keeps
		// it visible.
		if(silenceStartEventListIsEmpty && gCalStartEventListIsEmpty) {
			txtNoEvents.setVisibility(View.VISIBLE);
			scrollViewAllEvents.setVisibility(View.GONE);
		}
		else {
			txtNoEvents.setVisibility(View.GONE);
			scrollViewAllEvents.setVisibility(View.VISIBLE);
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the flag so later resumes skip the work until something sets it true again.
		editor.putBoolean(PREF_REFRESH_EVENTS, false);
		editor.commit();
		
		
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		// Uses the application context, so the DataManager does not hold on to this activity.
		dm = DataManager.getInstance(getApplicationContext());
	}
	
	private void initViews() {
		
		layoutAddNewEvent = (TextView) findViewById(R.id.layoutAddNewEvent_activityMain);
		layoutAddNewEvent.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignored in select mode, so a tap meant for selection cannot open the
						// dialog.
						if(!selectModeEnabled)
							openAddNewEventDialog();
					}
				});
		txtNoEvents = (TextView) findViewById(R.id.txtNoEventsExist_activityMain);
		scrollViewAllEvents = (ScrollView) findViewById(R.id.scrollViewEvents_activityMain);
		layoutHeaderSilenceEvents = (TextView) findViewById(R.id.layoutHeaderSilenceEvents_activityMain);
        layoutListSilenceEvents = (LinearLayout) findViewById(R.id.layoutListOfSilenceEvents_activityMain);
		layoutHeaderGCalEvents = (TextView) findViewById(R.id.layoutHeaderGCalEvents_activityMain);
        layoutListGCalEvents = (LinearLayout) findViewById(R.id.layoutListOfGCalEvents_activityMain);
        layoutHeaderSilenceEvents.setOnClickListener(
        		new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a header only collapses or expands its list; updateViews makes
						// the list visible again on every rebuild.
						if(layoutListSilenceEvents.getVisibility() == LinearLayout.VISIBLE)
							layoutListSilenceEvents.setVisibility(LinearLayout.GONE);
						else
							layoutListSilenceEvents.setVisibility(LinearLayout.VISIBLE);
					}
        		});
        layoutHeaderGCalEvents.setOnClickListener(
        		new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(layoutListGCalEvents.getVisibility() == LinearLayout.VISIBLE)
							layoutListGCalEvents.setVisibility(LinearLayout.GONE);
						else
							layoutListGCalEvents.setVisibility(LinearLayout.VISIBLE);
					}
        		});
	}

	/**
	 * Does nothing when the layout has no ad view. Otherwise getPackageInfo throws
	 * NameNotFoundException when the unlocker package is not installed, and that path shows and
	 * loads the ad; when it is installed the ad is hidden.
	 */
	private void refreshAdShowingState() {
		AdView ad = (AdView) findViewById(R.id.ad_activityMain);
		if(ad != null) {
			try {
				PackageManager pManager = getPackageManager();
				pManager.getPackageInfo(getString(R.string.silence_unlocker_package), 0);
				showAds = false;
				ad.setVisibility(AdView.GONE);
			}
			catch(PackageManager.NameNotFoundException e) {
				showAds = true;
				ad.setVisibility(AdView.VISIBLE);
				ad.loadAd(new AdRequest());
			}
		}
	}
	
	/**
	 * The flag is written even when the migration fails, because updateTableVariables catches
	 * every exception; a failed migration is therefore never retried.
	 */
	private void upgradeToV2() {
		updateTableVariables();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_SILENCE_UPDATED_TO_V2, true);
		editor.commit();
	}
	
	/**
	 * Reads every row of the old table into memory before any new event is written. Any exception,
	 * including one from the conversion, ends the migration silently. The helper's database is
	 * closed on both paths.
	 */
	private void updateTableVariables() {
		SQLHelper sqlHelper = new SQLHelper(this);
		try
		{
			SQLiteDatabase db = sqlHelper.getWritableDatabase();

			Cursor cursor = db.query("net_selrora_silence_ads_model_Event", null, null, null, null, null, null, null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is converted.
			cursor.moveToFirst();
			ArrayList<OldSilenceEvent> oldEvents = new ArrayList<OldSilenceEvent>();
			while(!cursor.isAfterLast())
			{
				OldSilenceEvent e = new OldSilenceEvent();
				e.setId(cursor.getInt(cursor.getColumnIndex("id")));
				e.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));
				e.setEndEventId(cursor.getInt(cursor.getColumnIndex("endEventId")));
				e.setIsNonRepeating(cursor.getInt(cursor.getColumnIndex("isNonRepeating")));
				e.setName(cursor.getString(cursor.getColumnIndex("name")));
				e.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				e.setNoiseAction(cursor.getInt(cursor.getColumnIndex("noiseAction")));
				e.setAirplaneAction(cursor.getInt(cursor.getColumnIndex("airplaneAction")));
				e.setWifiAction(cursor.getInt(cursor.getColumnIndex("wifiAction")));
				e.setBluetoothAction(cursor.getInt(cursor.getColumnIndex("bluetoothAction")));
				e.setMon(cursor.getInt(cursor.getColumnIndex("mon")));
				e.setTue(cursor.getInt(cursor.getColumnIndex("tue")));
				e.setWed(cursor.getInt(cursor.getColumnIndex("wed")));
				e.setThu(cursor.getInt(cursor.getColumnIndex("thu")));
				e.setFri(cursor.getInt(cursor.getColumnIndex("fri")));
				e.setSat(cursor.getInt(cursor.getColumnIndex("sat")));
				e.setSun(cursor.getInt(cursor.getColumnIndex("sun")));
				oldEvents.add(e);
				cursor.moveToNext();
			}
			cursor.close();
			
			// Conversion starts only after the cursor is closed and the whole table is in memory,
			// because each row may need another row as its end.
			makeNewSilenceEventsFromOldSilenceEvents(oldEvents);
		}catch(Exception e)
		{
			//Do nothing...
		}
		sqlHelper.close();
	}

	private void makeNewSilenceEventsFromOldSilenceEvents(ArrayList<OldSilenceEvent> oldEvents) {
		// One open and close brackets every add, and the DataManager is opened only once the full
		// list is ready.
		dm.open();
		for(int i = 0; i < oldEvents.size(); i++)
		{
			OldSilenceEvent e = oldEvents.get(i);
			// Rows marked -10 are not converted on their own. Another row's endEventId can still
			// point at them, and they then supply that row's EndEvent. A row whose end row is
			// missing has no end to convert and is skipped, so the rows after it still convert.
			if(e.getEndEventId() == -10 || getEndEventForId(e.getEndEventId(), oldEvents) == null)
				continue;
			
			StartEvent newEvent = new StartEvent();
			newEvent.setActive(getBooleanFromInt(e.getIsActive()));
			// The end row is looked up again here; the check above has already shown it exists, so
			// this call does not return null.
			newEvent.setEndEvent(makeNewEndEventFromOldEvent(getEndEventForId(e.getEndEventId(), oldEvents)));
			// The old table stored the inverse flag, so isNonRepeating 1 gives a non-repeating
			// event and 0 gives a repeating one.
			newEvent.setRepeating(!getBooleanFromInt(e.getIsNonRepeating()));
			newEvent.setName(e.getName());
			newEvent.setTime(e.getTime());
			// Start-event actions convert with isStartEvent true, so old code 0 becomes
			// NOT_INITIALIZED.
			newEvent.setNoiseAction(getNewActionValueFromOld(e.getNoiseAction(), true));
			newEvent.setAirplaneAction(getNewActionValueFromOld(e.getAirplaneAction(), true));
			newEvent.setWifiAction(getNewActionValueFromOld(e.getWifiAction(), true));
			newEvent.setBluetoothAction(getNewActionValueFromOld(e.getBluetoothAction(), true));
			newEvent.setMon(getBooleanFromInt(e.getMon()));
			newEvent.setTue(getBooleanFromInt(e.getTue()));
			newEvent.setWed(getBooleanFromInt(e.getWed()));
			newEvent.setThu(getBooleanFromInt(e.getThu()));
			newEvent.setFri(getBooleanFromInt(e.getFri()));
			newEvent.setSat(getBooleanFromInt(e.getSat()));
			newEvent.setSun(getBooleanFromInt(e.getSun()));
			// Migrated events get no end date.
			newEvent.setUntilDate(Event.FOREVER);
			
			dm.add(newEvent);
		}
		dm.close();
	}
	
	/**
	 * Only 1 maps to true; 0, 2 or -1 all give false.
	 */
	private boolean getBooleanFromInt(int mode)
	{
		boolean retVal = false;
		
		switch(mode)
		{
			case 1: {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Only the end row's time and its four actions are copied, converted with isStartEvent false
	 * so old code 0 becomes NO_CHANGE; name, flags and weekdays stay at the EndEvent defaults.
	 */
	private EndEvent makeNewEndEventFromOldEvent(OldSilenceEvent e) {
		EndEvent newEvent = new EndEvent();
		newEvent.setTime(e.getTime());
		newEvent.setNoiseAction(getNewActionValueFromOld(e.getNoiseAction(), false));
		newEvent.setAirplaneAction(getNewActionValueFromOld(e.getAirplaneAction(), false));
		newEvent.setWifiAction(getNewActionValueFromOld(e.getWifiAction(), false));
		newEvent.setBluetoothAction(getNewActionValueFromOld(e.getBluetoothAction(), false));
		
		return newEvent;
	}

	/**
	 * Old code 0 becomes NOT_INITIALIZED on a start event and NO_CHANGE on an end event;
	 * setUpTogglesForView treats both as "no action". Code 3 becomes the device's maximum ring
	 * volume, for example 7 if the ring stream's max is 7. Unknown codes stay -1.
	 */
	private int getNewActionValueFromOld(int oldActionValue, boolean isStartEvent)
	{
		int retVal = -1;
		switch(oldActionValue)
		{
			case 0:
			{
				retVal = (isStartEvent == true) ? Event.NOT_INITIALIZED : Event.NO_CHANGE;
				break;
			}
			case 1:
			{
				retVal = Event.SERVICE_ON;
				break;
			}
			case 2:
			{
				retVal = Event.SERVICE_OFF;
				break;
			}
			case 3:
			{
				retVal = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING);
				break;
			}
			case 4:
			{
				retVal = Event.VOLUME_VIBRATE;
				break;
			}
			case 5:
			{
				retVal = Event.VOLUME_SILENT;
				break;
			}
			case 6:
			{
				retVal = Event.RETURN_TO_PREVIOUS;
				break;
			}
		}
		
		return retVal;
	}

	/**
	 * Linear search that returns the first row with the given id, or null when none matches; with
	 * duplicate ids the earlier row wins.
	 */
	private OldSilenceEvent getEndEventForId(int id, ArrayList<OldSilenceEvent> oldEvents)
	{
		OldSilenceEvent e = null;
		
		for(int i = 0; i < oldEvents.size(); i++)
		{
			e = oldEvents.get(i);
			if(e.getId() == id)
				return e;
		}
		return null;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Inflates the action bar menu whose two items onOptionsItemSelected handles.
		getSupportMenuInflater().inflate(R.menu.actionbar_activity_main, menu);
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionbar_preferences:
				startActivity(new Intent(MainActivity.this, PreferenceActivity.class));
                return true;
            case R.id.actionbar_about:
            	startActivity(new Intent(MainActivity.this, AboutActivity.class));
                return true;
            default:
                // Any item other than preferences or about goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
	}
	
	/**
	 * Replaces both lists with new ones from the database on every call; the DataManager is opened
	 * only for the two reads.
	 */
	private void getEventsFromDb() {
		Log.v("MAIN_ACTIVITY", "Getting all events from database...");
		dm.open();
		listOfSilenceStartEvents = dm.getAll(StartEvent.class);
		listOfGCalStartEvents = dm.getAll(GCalStartEvent.class);
		dm.close();
		
	}
	
	private void scheduleAllEvents()
	{
		// Uses the application context, unlike the ScheduleHelper instances made with the activity
		// elsewhere in this class.
		ScheduleHelper sch = new ScheduleHelper(this.getApplicationContext());
		sch.schedule();
	}
	
	/**
	 * Starting the action mode first runs onCreateActionMode, which creates the selection lists.
	 * Each call flips the view's selection: for example, 2 silence events and 1 calendar event
	 * give the title "3 selected". Deselecting the last event finishes the mode.
	 */
	private void handleSelect(Event e, View v) {
		if (mActionMode == null)
            mActionMode = startActionMode(mActionModeCallback);
		if(v.isSelected()) {
            v.setSelected(false);
			removeEventFromSelectedArrayList(e);
        }
        else {
        	v.setSelected(true);
            // A view is added on each select but not removed on deselect; onDestroyActionMode
            // clears them all together.
            selectedViews.add(v);
            addEventToSelectedArrayList(e);
        }
        if(selectedGCalEvents.isEmpty() && selectedSilenceEvents.isEmpty() )
        	mActionMode.finish();
        else
        	mActionMode.setTitle(String.valueOf((selectedSilenceEvents.size() + selectedGCalEvents.size())) + " selected");
        
    }
	
	private void addEventToSelectedArrayList(Event e) {
		// The class is compared exactly, so an event goes only to the list of its own concrete
		// class, and an instance of any other class is not added.
		if(e.getClass() == StartEvent.class)
			selectedSilenceEvents.add((StartEvent) e);
		if(e.getClass() == GCalStartEvent.class)
			selectedGCalEvents.add((GCalStartEvent) e);
	}
	
	private void removeEventFromSelectedArrayList(Event e) {
		// The removal position comes from matching by id, because the Event passed in may be a
		// different object from the one stored.
		if(e.getClass() == StartEvent.class)
			selectedSilenceEvents.remove(getEventArrayListPosition(e));
		if(e.getClass() == GCalStartEvent.class)
			selectedGCalEvents.remove(getEventArrayListPosition(e));
	}
	
	/**
	 * Searches only the list for the event's concrete class and compares ids; it returns -1 when
	 * there is no match.
	 */
	private int getEventArrayListPosition(Event e) {
		int i;
		if(e.getClass() == StartEvent.class) {
			for(i = 0; i < selectedSilenceEvents.size(); i++) {
				if(e.getId() == selectedSilenceEvents.get(i).getId())
					return i;
				
			}
		}
		if(e.getClass() == GCalStartEvent.class) {
			for(i = 0; i < selectedGCalEvents.size(); i++) {
				if(e.getId() == selectedGCalEvents.get(i).getId())
					return i;
			}
		}
		return -1;
	}
		
	
	private void updateViews()
	{
		getEventsFromDb();
		silenceStartEventListIsEmpty = listOfSilenceStartEvents.isEmpty();
		gCalStartEventListIsEmpty = listOfGCalStartEvents.isEmpty();
		// Both containers are emptied before refilling, so a rebuild never shows a row twice.
		layoutListSilenceEvents.removeAllViews();
		layoutListGCalEvents.removeAllViews();
		
		if(!silenceStartEventListIsEmpty) {
			layoutHeaderSilenceEvents.setVisibility(TextView.VISIBLE);
			// Showing the list again here undoes any collapse the user made with the header.
			layoutListSilenceEvents.setVisibility(LinearLayout.VISIBLE);
			for(int i = 0; i < listOfSilenceStartEvents.size(); i++) {
				layoutListSilenceEvents.addView(getViewForSilenceEvent(listOfSilenceStartEvents.get(i)));
			}
		}
		else {
			layoutHeaderSilenceEvents.setVisibility(TextView.GONE);
			layoutListSilenceEvents.setVisibility(LinearLayout.GONE);
		}
		
		if(!gCalStartEventListIsEmpty) {
			layoutHeaderGCalEvents.setVisibility(TextView.VISIBLE);
			layoutListGCalEvents.setVisibility(LinearLayout.VISIBLE);
			for(int i = 0; i < listOfGCalStartEvents.size(); i++) {
				layoutListGCalEvents.addView(getViewForGCalEvent(listOfGCalStartEvents.get(i)));
			}
		}
		else {
			layoutHeaderGCalEvents.setVisibility(TextView.GONE);
			layoutListGCalEvents.setVisibility(LinearLayout.GONE);
		}
	}
	
	private View getViewForSilenceEvent(final StartEvent event)
    {
    	// Inflated with no parent; the caller adds the row to its list.
    	View v = getLayoutInflater().inflate(R.layout.listview_event, null);
    	
    	ToggleButton chkIsActive = (ToggleButton) v.findViewById(R.id.event_list_color);
    	chkIsActive.setBackgroundResource(R.drawable.checkbox);
    	// The state is set before the listener is attached, so filling in the row does not trigger
    	// a reschedule.
    	chkIsActive.setChecked(event.isActive());
		chkIsActive.setOnCheckedChangeListener(
				new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ScheduleHelper sch = new ScheduleHelper(MainActivity.this);
						// The pending schedule is cancelled before the new state is saved;
						// scheduled is cleared and schedule() then runs on the updated row.
						sch.cancelEvent(event);
						dm.open();
						event.setActive(isChecked);
						event.setScheduled(false);
						dm.update(event);
						dm.close();
						sch.schedule();
					}
				});
		
		String name = event.getName();
    	TextView txtName = (TextView) v.findViewById(R.id.event_list_name);
    	// A null or empty name hides the name line instead of leaving a blank gap.
    	if(name == null || name.equals(""))
    		txtName.setVisibility(TextView.GONE);
    	else
    		txtName.setText(name);
    	
    	TextView txtTime = (TextView) v.findViewById(R.id.event_list_time);
    	txtTime.setText(event.getTimeString().toUpperCase());
    	
    	TextView txtDate = (TextView) v.findViewById(R.id.event_list_date);
    	txtDate.setText(event.getDateString().toUpperCase());
    	
    	v = setUpTogglesForView(v, event);
    	
    	v.findViewById(R.id.event_list_layout).setOnClickListener(
    			new View.OnClickListener() {
    				public void onClick(View v) {
    					if(!selectModeEnabled) {
    						Intent i = new Intent(MainActivity.this, EditEventActivity.class);
    						i.putExtra(EditEventActivity.INTENT_IS_NEW_EVENT, false);
    						i.putExtra(EditEventActivity.INTENT_IS_GCAL_EVENT, false);
							i.putExtra(EditEventActivity.INTENT_CLICKED_EVENT_ID, event.getId());
    						startActivity(i);
    					}
    					else {
    						// The click listener's own view is passed, and that is the same layout
    						// view a long press selects, so both paths mark the same view.
    						handleSelect(event, v);
    					}
    				}
    			});
    	v.findViewById(R.id.event_list_layout).setOnLongClickListener(
    			new OnLongClickListener() {
    				public boolean onLongClick(View view) {
    					handleSelect(event, view);
    					// Returning true consumes the long press, so the click listener does not
    					// also fire for it.
    					return true;
    				}
    			});
    	
    	return v;
    }
	    
    private View getViewForGCalEvent(final GCalStartEvent event)
    {
    	View v = getLayoutInflater().inflate(R.layout.listview_event, null);
    	
    	ToggleButton chkIsActive = (ToggleButton) v.findViewById(R.id.event_list_color);
    	// Calendar rows use the event colour on the toggle and attach no checked listener, so
    	// tapping it does not change or reschedule the event.
    	chkIsActive.setBackgroundColor(event.getColor());
		
		String name = event.getName();
    	TextView txtName = (TextView) v.findViewById(R.id.event_list_name);
    	if(name == null || name.equals(""))
    		txtName.setVisibility(TextView.GONE);
    	else
    		txtName.setText(name);
    	
    	/* Set the time text and visibility based on whether event is all day */
    	String eventTime = event.getTimeString().toUpperCase();
    	TextView txtEventTime = (TextView) v.findViewById(R.id.event_list_time);
    	// An empty time string hides the time line; any other value is shown in upper case.
    	if(!eventTime.equals("")) {
    		txtEventTime.setVisibility(TextView.VISIBLE);
    		txtEventTime.setText(eventTime);
    	}
    	else
    		txtEventTime.setVisibility(TextView.GONE);
    	
    	
    	TextView txtDate = (TextView) v.findViewById(R.id.event_list_date);
    	txtDate.setText(event.getDateString().toUpperCase());
    	
    	v = setUpTogglesForView(v, event);
    	v.findViewById(R.id.event_list_layout).setOnClickListener(
    			new View.OnClickListener() {
    				public void onClick(View v) {
	    				if(!selectModeEnabled) {
							Intent i = new Intent(MainActivity.this, EditEventActivity.class);
							i.putExtra(EditEventActivity.INTENT_IS_NEW_EVENT, false);
							// Same editor as silence events, but flagged as a calendar event so
							// the id is looked up in that table.
							i.putExtra(EditEventActivity.INTENT_IS_GCAL_EVENT, true);
							i.putExtra(EditEventActivity.INTENT_CLICKED_EVENT_ID, event.getId());
							startActivity(i);
						}
						else {
							handleSelect(event, v);
						}
					}
    			});
    	v.findViewById(R.id.event_list_layout).setOnLongClickListener(
    			new OnLongClickListener() {
    				public boolean onLongClick(View view) {
    					handleSelect(event, view);
    					return true;
    				}
    			});
    	
    	return v;
    }
    
    /**
     * Icons fill slots from the left in a fixed order: noise, notification, media, alarm,
     * airplane, wifi, bluetooth, data. For example, noise VOLUME_VIBRATE and wifi SERVICE_ON fill
     * slot 0 with vibrate and slot 1 with wifi on, and slots 2 to 7 are hidden. At most eight
     * actions exist, so imgPosition never exceeds 8.
     */
    private View setUpTogglesForView(View v, Event event)
    {
    	int imgPosition = 0;
    	LinearLayout togglesRow2 = (LinearLayout) v.findViewById(R.id.event_list_toggles_row2);
    	// For example, an event with 4 active toggles hides the second row; with 5 or more both
    	// rows stay.
    	if(event.getNumberOfActiveToggles() < 5)
    	{
    		togglesRow2.setVisibility(LinearLayout.GONE);
    	}
    	
    	if(event.getNoiseAction() == Event.NO_CHANGE || event.getNoiseAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING, IGNORE ACTION
		}
		else if(event.getNoiseAction() == Event.VOLUME_VIBRATE) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_vibrate);
			imgPosition++;
		}
		else if(event.getNoiseAction() == Event.VOLUME_SILENT) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_sound_silent);
			imgPosition++;
		}
		else {
			// Any noise value other than the four handled above shows the ringer-volume icon,
			// including a numeric volume such as the 7 from a migrated maximum.
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_ringer_volume);
			imgPosition++;
		}
    	if(event.getNotificationAction() == Event.NO_CHANGE || event.getNotificationAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getNotificationAction() == Event.VOLUME_SILENT) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_notifications_silent);
			imgPosition++;
		}
		else {
			// Any notification value other than silent, NO_CHANGE or NOT_INITIALIZED shows the
			// normal notification icon.
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_notifications);
			imgPosition++;
		}
    	if(event.getMediaAction() == Event.NO_CHANGE || event.getMediaAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getMediaAction() == Event.VOLUME_SILENT) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_media_silent);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_media);
			imgPosition++;
		}
    	if(event.getAlarmAction() == Event.NO_CHANGE || event.getAlarmAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getAlarmAction() == Event.VOLUME_SILENT) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_alarm_silent);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_alarm);
			imgPosition++;
		}
    	if(event.getAirplaneAction() == Event.NO_CHANGE || event.getAirplaneAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getAirplaneAction() == Event.SERVICE_ON) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_airplane_on);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_airplane_off);
			imgPosition++;
		}
    	if(event.getWifiAction() == Event.NO_CHANGE || event.getWifiAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getWifiAction() == Event.SERVICE_ON) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_wifi_on);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_wifi_off);
			imgPosition++;
		}
    	if(event.getBluetoothAction() == Event.NO_CHANGE || event.getBluetoothAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getBluetoothAction() == Event.SERVICE_ON) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_bluetooth_on);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_bluetooth_off);
			imgPosition++;
		}
    	if(event.getDataAction() == Event.NO_CHANGE || event.getDataAction() == Event.NOT_INITIALIZED)
		{
			// DO NOTHING
		}
    	else if(event.getDataAction() == Event.SERVICE_ON) {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_data_on);
			imgPosition++;
		}
		else {
			getImageViewForPosition(imgPosition, v).setImageResource(R.drawable.icon_data_off);
			imgPosition++;
		}
    	
    	// Hides each slot after the last one filled; with 2 icons, slots 2 to 7 are hidden, and
    	// with none every slot is hidden.
    	for(int i = imgPosition; i < 8; i++)
    	{
    		getImageViewForPosition(i, v).setVisibility(ImageView.GONE);
    	}
    	
    	return v;
    }
    
    /**
     * Maps slots 0 to 7 to the eight icon views in order; any other position returns null.
     */
    private ImageView getImageViewForPosition(int position, View v)
    {
    	ImageView imgView = null;
    	switch(position)
    	{
    		case 0: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img1);
    			break;
    		}
    		case 1: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img2);
    			break;
    		}
    		case 2: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img3);
    			break;
    		}
    		case 3: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img4);
    			break;
    		}
    		case 4: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img5);
    			break;
    		}
    		case 5: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img6);
    			break;
    		}
    		case 6: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img7);
    			break;
    		}
    		case 7: {
    			imgView = (ImageView) v.findViewById(R.id.event_list_toggle_img8);
    			break;
    		}
    	}
    	
    	return imgView;
    }
	
    private void openAddNewEventDialog()
    {
    	// From Ice Cream Sandwich on, a dialog offers both event kinds; older versions go straight
    	// to a new silence event with no calendar option.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		final Dialog d = new Dialog(MainActivity.this);
	        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        d.setContentView(R.layout.dialog_add_new_event);
	        d.setCancelable(true);
	        
	        LinearLayout layoutAddSilenceEvent = (LinearLayout) d.findViewById(R.id.layoutAddNewSilenceEvent_dialogAddNewEvent);
	        layoutAddSilenceEvent.setOnClickListener(
	        		new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the editor starts, so it is not still
							// open when the user comes back.
							d.dismiss();
							Intent i = new Intent(MainActivity.this, EditEventActivity.class);
							i.putExtra(EditEventActivity.INTENT_IS_NEW_EVENT, true);
							i.putExtra(EditEventActivity.INTENT_IS_GCAL_EVENT, false);
							startActivity(i);							
						}
	        		});
	        
	        LinearLayout layoutAddGCalEvent = (LinearLayout) d.findViewById(R.id.layoutAddNewGCalEvent_dialogAddNewEvent);
	        layoutAddGCalEvent.setOnClickListener(
	        		new OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
							Intent i = new Intent(MainActivity.this, EditEventActivity.class);
							i.putExtra(EditEventActivity.INTENT_IS_NEW_EVENT, true);
							i.putExtra(EditEventActivity.INTENT_IS_GCAL_EVENT, true);
							startActivity(i);							
						}
	        		});
	        d.show();
    	}
    	else {
    		// Same extras as the silence choice in the dialog: a new event that is not a calendar
    		// event.
    		Intent i = new Intent(MainActivity.this, EditEventActivity.class);
			i.putExtra(EditEventActivity.INTENT_IS_NEW_EVENT, true);
			i.putExtra(EditEventActivity.INTENT_IS_GCAL_EVENT, false);
			startActivity(i);
    	}
    }
}
