/*
 * Shows a dialog listing the calendars found through the calendar content provider and reports the
 * one the user taps. onCreateView inflates the layout, wires the cancel button, then starts
 * CalendarLoadingTask. That task runs getCalendars off the main thread and fills the calendars
 * field, and its onPostExecute builds one row per calendar back on the main thread. Tapping a row
 * stores that calendar's id and calls the listener taken from the host activity in onAttach, and
 * the host can then read the id through getSelectedCalendarId.
 */
package net.selrora.silence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

import net.selrora.silence.ads.R;

/** Dialog for choosing a Google Calendar.
 */
public class GCalChooserDialogFragment extends SherlockDialogFragment {
	private View v;
	private ScrollView scrListOfCalendars;
	private LinearLayout lytListOfCalendars;
	private TextView loadingSymbol;
	private TextView txtNoCalendars;
	private TextView lytCancelButton;
	/**
	 * Stays 0 until a row is tapped.
	 */
	private long selectedCalendarId;
	/**
	 * Written by doInBackground on a worker thread and read by onCalendarsLoaded on the main
	 * thread; AsyncTask runs onPostExecute only after doInBackground returns.
	 */
	private ArrayList<GCal> calendars;
	/**
	 * The application context, kept from onAttach for the background query, which may still run
	 * after the fragment has been detached.
	 */
	private Context context;
	
	/**
	 * Assigned in onAttach only when the host activity implements OnCalendarChosenListener.
	 */
	OnCalendarChosenListener calendarChosenListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before the dialog's content is set, which happens
		// after this method returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		return dialog;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_gcal_chooser, container, false);
	    
	    initViews();
	    populateViews();
		// Sets the root's minimum size to the activity's visible frame, so the dialog fills that
		// area instead of wrapping its rows.
		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		v.setMinimumWidth(displayRectangle.width());
		v.setMinimumHeight(displayRectangle.height());
		return v;
	}
	
	private void initViews() {
		txtNoCalendars = ((TextView) v.findViewById(R.id.txt_no_calendars));
		scrListOfCalendars = ((ScrollView) v.findViewById(R.id.scrollview_gcal));
		lytListOfCalendars = ((LinearLayout) v.findViewById(R.id.lyt_gcal_list));
		loadingSymbol = (TextView) v.findViewById(R.id.dialog_gcal_loading);
		lytCancelButton = (TextView) v.findViewById(R.id.GCalChooserCancelButton);
		lytCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GCalChooserDialogFragment.this.dismiss();
			}
		});
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
		
		// Use the container activity as the callback if it implements the interface
		try {
			calendarChosenListener = (OnCalendarChosenListener) activity;
		} catch(ClassCastException e) {
			// Couldn't talk to activity
		}
	}
	
	/**
	 * Shows the loading text and hides both the list and the empty message until the task
	 * finishes.
	 */
	private void populateViews() {
		loadingSymbol.setVisibility(View.VISIBLE);
		scrListOfCalendars.setVisibility(View.GONE);
		txtNoCalendars.setVisibility(View.GONE);
		new CalendarLoadingTask().execute();
    }
	
	/**
	 * An empty list shows the no-calendars text; otherwise old rows are removed before adding, so
	 * running it again does not duplicate entries.
	 */
	private void onCalendarsLoaded() {
		loadingSymbol.setVisibility(View.GONE);
		if(calendars.isEmpty()) {
			txtNoCalendars.setVisibility(View.VISIBLE);
			scrListOfCalendars.setVisibility(View.GONE);
		}
		else {
			txtNoCalendars.setVisibility(View.GONE);
			scrListOfCalendars.setVisibility(View.VISIBLE);
			lytListOfCalendars.removeAllViews();
			for(int i = 0; i < calendars.size(); i++)
				addCalendarView(calendars.get(i));
		}
		
	}
	
	private void addCalendarView(GCal c) {
		View calendarView = getActivity().getLayoutInflater().inflate(R.layout.listview_gcal_chooser, null);
		calendarView.findViewById(R.id.gcal_cal_color).setBackgroundColor(c.getColor());
		((TextView) calendarView.findViewById(R.id.gcal_cal_name)).setText(c.getName());
		((TextView) calendarView.findViewById(R.id.gcal_cal_account)).setText(c.getAccountName());
		calendarView.findViewById(R.id.gcal_cal_list_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row keeps its own GCal, so each tap reports the id of the row that was
				// tapped.
				selectedCalendarId = c.getId();
				calendarChosenListener.onCalendarChosen();
				
			}
		});
        lytListOfCalendars.addView(calendarView);
	}
	
	private class CalendarLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			calendars = getCalendars();
			return null;
		}
		
		@Override
        protected void onPostExecute(Void v) {
			// A dialog dismissed or re-created while loading has no activity left to build rows in.
			if (isAdded())
				onCalendarsLoaded();
        }
		
	}
	/** Finds all available calendars and creates a GCal object for each returns an ArrayList of them all.
	 * @return An ArrayList of GCals, one for each calendar
	 */

	public ArrayList<GCal> getCalendars() {
		// Run query
		String[] projection = new String[] {
				    CalendarContract.Calendars._ID,
				    CalendarContract.Calendars.NAME,
				    CalendarContract.Calendars.CALENDAR_COLOR,
				    CalendarContract.Calendars.ACCOUNT_NAME
				};

		ArrayList<GCal> listOfCalendars = new ArrayList<GCal>();
		CalendarURIHelper uriHelper = new CalendarURIHelper(context);
		Cursor cCursor = context.getContentResolver().query(uriHelper.getCalendarUri(), projection, null, null, null);
		// An empty cursor makes moveToFirst return false, which leaves the list empty and leads
		// onCalendarsLoaded to show the no-calendars text.
		if (cCursor.moveToFirst()) {
		    while (!cCursor.isAfterLast()) {
		        // Column indexes 0 to 3 follow the order of the projection: id, name, color,
		        // account.
		        GCal cal = new GCal(cCursor.getLong(0), cCursor.getString(1), cCursor.getInt(2), cCursor.getString(3));
		        listOfCalendars.add(cal);
		        cCursor.moveToNext();
		    }
		}
		cCursor.close();
		return listOfCalendars;
	}
	
	public long getSelectedCalendarId() {
		return selectedCalendarId;
	}
	
	/**
	 * Holds one cursor row: the values read in getCalendars and shown in one list row.
	 */
	private class GCal {
		private long id;
		private String name;
		private int color;
		private String accountName;
		
		public GCal(long id, String name, int color, String accountName) {
			this.id = id;
			this.name = name;
			this.color = color;
			this.accountName = accountName;
		}
		
		public long getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public int getColor() {
			return color;
		}
		
		public String getAccountName() {
			return accountName;
		}
	}
	
	/** Implemented by activities that use GCalChooserDialogFragment to be told when a calendar has been chosen.
	 */
	public interface OnCalendarChosenListener {
		public void onCalendarChosen();
	}


}
