package net.selrora.silence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.GCalStartEvent;

/**
 * The calendar id is passed through the constructor, which keeps it in the fragment's arguments so
 * that a re-created fragment (made through the empty constructor) still has it; this suppression
 * silences the lint check that flags the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class GCalEventChooserDialogFragment extends SherlockDialogFragment {

	private View v;
	private TextView loadingSymbol;
	private TextView txtNoEvents;
	private LinearLayout lytListOfEvents;
	private ScrollView scrListOfEvents;
	private TextView lytCancel;
	private ArrayList<GCalStartEvent> events;
	private long calendarId;
	private GCalStartEvent selectedEvent;
	/**
	 * The application context, kept from onAttach for the background query, which may still run
	 * after the fragment has been detached.
	 */
	private Context context;
	
	// Used to communicate back to the host activity
	OnEventDialogCancelClickListener onEventDialogCancelClicked;
	public interface OnEventDialogCancelClickListener {
		public void onEventDialogCancelClick();
	}
	OnEventChosenListener onEventChosenListener;
	public interface OnEventChosenListener {
		public void onEventChosen();
	}
	
	/**
	 * Used by the framework to re-create the fragment; the calendar id comes back from the
	 * arguments in onCreateView.
	 */
	public GCalEventChooserDialogFragment() {
		
	}
	
	/**
	 * calId is kept for getEvents, which runs on a background thread after the view is created.
	 */
	public GCalEventChooserDialogFragment(long calId) {
		
		Bundle args = new Bundle();
		args.putLong("calendarId", calId);
		setArguments(args);
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// The title feature must be requested before the dialog's content is set, so it is done
		// here and not in onCreateView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		return dialog;
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     	     
    	v = inflater.inflate(R.layout.dialog_gcal_event_chooser, container, false);
    	calendarId = getArguments().getLong("calendarId");
        
    	initViews();
    	populateViews();
    	
    	// The minimum size is the activity window's visible frame, so the dialog fills that area.
    	// For example, a 720x1184 frame gives a 720x1184 minimum.
    	Rect displayRectangle = new Rect();
    	Window window = getActivity().getWindow();
    	window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);   	
    	v.setMinimumWidth(displayRectangle.width());
    	v.setMinimumHeight(displayRectangle.height());
    	
    	return v;
    	
    }
	
	private void initViews() {
		
		loadingSymbol = (TextView)v.findViewById(R.id.dialog_gcal_events_loading);
		txtNoEvents = (TextView)v.findViewById(R.id.txt_no_events);
		scrListOfEvents = (ScrollView)v.findViewById(R.id.scrollview_gcal_events);
		lytListOfEvents = (LinearLayout)v.findViewById(R.id.lyt_gcal_event_list);
		lytCancel = (TextView)v.findViewById(R.id.GCalEventChooserCancelButton);
		
		lytCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// onEventDialogCancelClicked is set only in onAttach, and only when the host
				// activity implements the interface.
				onEventDialogCancelClicked.onEventDialogCancelClick();
				
			}
			
		});
		
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        
        // Each cast is tried on its own, so a host implementing only one interface still gets that
        // listener set; the other field stays null.
        try {
        	onEventDialogCancelClicked = (OnEventDialogCancelClickListener)activity;
        } catch (ClassCastException e) {
        	// Do nothing
        }
        
        try {
        	onEventChosenListener = (OnEventChosenListener)activity;
        } catch (ClassCastException e) {
        	// Do nothing
        }
        
    }
	
	private void populateViews() {
		
		// Populate UI with calendar events		
		loadingSymbol.setVisibility(View.VISIBLE);
		// This is the loading state: the indicator is shown, and the list and the empty text stay
		// hidden until onEventsLoaded runs.
		scrListOfEvents.setVisibility(View.GONE);
		txtNoEvents.setVisibility(View.GONE);
		
		// Events are read off the UI thread, and the list is filled in onPostExecute back on the
		// UI thread.
		new CalendarEventLoadingTask().execute();
		
	}
	
	private void onEventsLoaded() {
		
		loadingSymbol.setVisibility(View.GONE);
		
		// No results to show
		if (events.isEmpty()) {
			
			txtNoEvents.setVisibility(View.VISIBLE);
			scrListOfEvents.setVisibility(View.GONE);
			
		}
		
		// Populate with events
		else {
			
			txtNoEvents.setVisibility(View.GONE);
			scrListOfEvents.setVisibility(View.VISIBLE);
			// Rows from an earlier load are cleared so events are not listed twice.
			lytListOfEvents.removeAllViews();
			
			for (int i = 0; i < events.size(); i++) {
				
				addEventView(events.get(i));
				
			}
			
		}
		
	}

	private void addEventView(final GCalStartEvent event) {
		
		// Updates the UI on the phone with retrieved event(s)
		final View eventView = getActivity().getLayoutInflater().inflate(R.layout.listview_gcal_event_chooser, null);
		
		// Set the color of the colored box
		ImageView colorView = (ImageView)eventView.findViewById(R.id.gcal_event_color);
		colorView.setBackgroundColor(event.getColor());
		
		// Set the name textview
		TextView nameView = (TextView)eventView.findViewById(R.id.gcal_event_name);
		nameView.setText(event.getName());
		
		// Set the time textview
		String eventTime = event.getTimeString().toUpperCase();
		TextView txtEventTime = (TextView)eventView.findViewById(R.id.gcal_event_time);
		
		// An event with an empty time string hides the time view, so its row shows only the name
		// and date.
		if (!eventTime.equals("")) {
			 
			txtEventTime.setVisibility(View.VISIBLE);
			txtEventTime.setText(eventTime);
			
		}
		else {
			
			txtEventTime.setVisibility(View.GONE);
			
		}
		
		// Set the date textview
		TextView dateView = (TextView)eventView.findViewById(R.id.gcal_event_date);
		dateView.setText(event.getDateString().toUpperCase());
		
		// Set an OnClick listener
		LinearLayout eventLayout = (LinearLayout)eventView.findViewById(R.id.gcal_event_list_layout);
		
		eventLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// Communicate the chosen event back to the host activity
				selectedEvent = event;
				onEventChosenListener.onEventChosen();
				
			}
			
		});
				
		lytListOfEvents.addView(eventView);
		
	}
	
	private class CalendarEventLoadingTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			
			// events is written here and read only in onPostExecute, after doInBackground has
			// returned.
			events = getEvents();
			
			return null;
			
		}
		
		protected void onPostExecute(Void v) {
			
			// A dialog dismissed or re-created while loading has no activity left to build rows in.
			if (isAdded())
				onEventsLoaded();
			
		}
		
	}
	
	public ArrayList<GCalStartEvent> getEvents() {
		
		// Retrieve events for the chosen calendar
		CalendarURIHelper cHelper = new CalendarURIHelper(context);
		
		// This runs on the background thread, so it uses the context kept in onAttach rather than
		// getActivity, which is null once the fragment is detached.
		return cHelper.getEventsForCalendar(calendarId);			
				
	}
	
	// Returns the user selected event
	public GCalStartEvent getSelectedEvent() {
		
		// This is null until the user taps an event.
		return selectedEvent;
		
	}
	
}
