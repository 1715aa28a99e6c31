/*
 * Edits the general part of an event tied to a device calendar: either one chosen event, shown
 * with its color, name, time and date, or a multi-event option with its own layout. onCreateView
 * inflates the layout and keeps it in v. onActivityCreated then looks up the widgets in v and
 * draws the current event, so every view-touching method needs both steps done first. Tapping the
 * single-event area opens a calendar chooser dialog, and a chosen event comes back through
 * setGCalEvent, which stores it and redraws. The radio group switches which options layout is
 * visible and keeps isGCalParamEvent matching the checked button.
 */
package net.selrora.silence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.GCalParamEvent;
import net.selrora.silence.model.GCalStartEvent;

public class EditGCalEventGeneralFragment extends SherlockFragment{
	
	public EditGCalEventGeneralFragment(){
		
	}
	
	private TextView eventName;
	private TextView eventTime;
	private TextView eventDate;
	private ImageView eventColor;
	private LinearLayout eventInfoBox;
	private TextView txtChooseEvent;
	private RadioGroup eventOptionsRadioGroup;
	private LinearLayout eventSingleOptionsLyt;
	private LinearLayout eventMultiOptionsLyt;
	private RadioButton eventSingleRadioBtn;
	private RadioButton eventMultiRadioBtn;
	/**
	 * Each holds the last dialog shown, for the getters below; each stays null until its launch
	 * method runs.
	 */
	private GCalChooserDialogFragment dialogCalendarChooser;
	private GCalEventChooserDialogFragment dialogEventChooser;
	
	private View v;

	/**
	 * Null means no event has been chosen yet, and updateEventView then shows the choose-an-event
	 * prompt.
	 */
	private GCalStartEvent gCalStartEvent = null;
	
	private boolean isGCalParamEvent = false;
	private GCalParamEvent gCalParamEvent = null;
	
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) 
	 {
	  super.onActivityCreated(savedInstanceState); 
	  initViews();
	  updateEventView();
	 }
	
	private void initViews(){
		 eventName = (TextView) v.findViewById(R.id.gcal_frag_event_name);
		 eventTime = (TextView) v.findViewById(R.id.gcal_frag_event_time);
		 eventDate = (TextView) v.findViewById(R.id.gcal_frag_event_date);
		 eventColor = (ImageView) v.findViewById(R.id.gcal_frag_event_color);
		 eventInfoBox = (LinearLayout) v.findViewById(R.id.gcal_frag_event_info_box);
		 txtChooseEvent = (TextView) v.findViewById(R.id.gcal_frag_event_txt_choose_an_event);
		 eventSingleOptionsLyt = (LinearLayout) v.findViewById(R.id.edit_event_calendar_single_options);
		 eventSingleOptionsLyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchGCalChooserDialog();
			}
		   });
		 eventMultiOptionsLyt = (LinearLayout) v.findViewById(R.id.edit_event_calendar_multi_options);
		 
		 eventOptionsRadioGroup = (RadioGroup) v.findViewById(R.id.edit_event_calendar_radio_group);
		 // The listener reads eventSingleRadioBtn and eventMultiRadioBtn only when a check
		 // changes, and the lines below assign both before that can happen.
		 eventOptionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			        if(eventSingleRadioBtn.isChecked()){
			        	eventSingleOptionsLyt.setVisibility(View.VISIBLE);
			        	eventMultiOptionsLyt.setVisibility(View.GONE);
			        	isGCalParamEvent = false;
			        } else if (eventMultiRadioBtn.isChecked()){
			        	eventSingleOptionsLyt.setVisibility(View.GONE);
			        	eventMultiOptionsLyt.setVisibility(View.VISIBLE);
			        	isGCalParamEvent = true;
			        }
			    }
			});
		 eventSingleRadioBtn = (RadioButton) v.findViewById(R.id.edit_event_calendar_radio_single_event);
		 eventMultiRadioBtn = (RadioButton) v.findViewById(R.id.edit_event_calendar_radio_multi_event);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	v = inflater.inflate(R.layout.fragment_edit_gcal_event_general, container, false);
	return v;
	}
	
	public void updateEventView(){
		// In multi-event mode this method changes nothing, so the single-event views keep whatever
		// they last showed.
		if (!isGCalParamEvent) {
			if (gCalStartEvent == null) {
				 eventInfoBox.setVisibility(View.GONE);
				 eventColor.setVisibility(View.GONE);
				 txtChooseEvent.setVisibility(View.VISIBLE);
			 } else {
				 eventInfoBox.setVisibility(View.VISIBLE);
				 eventColor.setVisibility(View.VISIBLE);
				 txtChooseEvent.setVisibility(View.GONE);
				 eventColor.setBackgroundColor(gCalStartEvent.getColor());
				 eventName.setText(gCalStartEvent.getName());
				 String timeString = gCalStartEvent.getTimeString();
				 // An empty time string hides the time row instead of showing a blank line.
				 if (timeString.equals("")) {
					 eventTime.setVisibility(View.GONE);
				 } else {
					 eventTime.setVisibility(View.VISIBLE);
					 eventTime.setText(timeString.toUpperCase());
				 }
				 eventDate.setText(gCalStartEvent.getDateString().toUpperCase());
			 }
		}
		 
	}
	
	public void launchGCalChooserDialog(){
		dialogCalendarChooser = new GCalChooserDialogFragment();
		dialogCalendarChooser.show(getFragmentManager(), null);
	}
	
	public void launchGCalEventChooserDialog(long calendarId){
		dialogEventChooser = new GCalEventChooserDialogFragment(calendarId);
		dialogEventChooser.show(getFragmentManager(), null);
	}
	
	/**
	 * Redraws at once, so it must not be called before onActivityCreated has set up the views.
	 */
	public void setGCalEvent(GCalStartEvent event){
		gCalStartEvent = event;
		updateEventView();
	}
	
	public GCalChooserDialogFragment getDialogCalendarChooser() {
		return dialogCalendarChooser;
	}

	public GCalEventChooserDialogFragment getDialogEventChooser() {
		return dialogEventChooser;
	}
	
	public GCalStartEvent getGCalStartEvent(){
		return gCalStartEvent;
	}

	/**
	 * The value is stored, but updateEventView draws only in single-event mode, so this call
	 * leaves the screen unchanged.
	 */
	public void setGCalParamEvent(GCalParamEvent event){
		gCalParamEvent = event;
		updateEventView();
	}
	
	/**
	 * Besides setting the visibility directly, checking the button can fire the radio group
	 * listener, which applies the same state again.
	 */
	public void setIsGCalParamEvent(boolean isGCalParamEvent) {
		this.isGCalParamEvent = isGCalParamEvent;
		if (!isGCalParamEvent){
			eventSingleOptionsLyt.setVisibility(View.VISIBLE);
	        eventMultiOptionsLyt.setVisibility(View.GONE);
	        eventSingleRadioBtn.setChecked(true);
		} else {
			eventSingleOptionsLyt.setVisibility(View.GONE);
	        eventMultiOptionsLyt.setVisibility(View.VISIBLE);
	        eventMultiRadioBtn.setChecked(true);
		}
	}
	
	public boolean isGCalParamEvent() {
		return isGCalParamEvent;
	}
	
}
