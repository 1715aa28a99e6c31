/*
 * Lets the user create or edit either a timed silence event or one tied to a calendar event, over
 * two tabbed pages: general details on page 0 and ringer, wifi and other toggles on page 1.
 * onCreate reads the mode flags from the intent before it builds views, the pager and tabs,
 * because all of those depend on the flags. When the toggles fragment reports it is ready,
 * onInitializationComplete takes both fragments from the adapter and, when editing, loads the
 * stored event into them. The dialog callbacks pass the selected toggle id between the chooser
 * dialog, the editor dialog and the toggles fragment. The bottom button first acts as Next and
 * later as Save; Save validates, writes through DataManager, flags the schedule for refresh and
 * closes.
 */
package net.selrora.silence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Date;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.silence.ads.R;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalParamEvent;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.StartEvent;
import net.selrora.silence.scheduling.ScheduleHelper;

/**
 * This is a lovely activity that manages data flow and details of two
 * subordinate fragments in order to help the user edit an event.
 */
public class EditEventActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener,
		EditEventTogglesFragment.OnInitializationCompleteListener,
		ToggleChooserDialogFragment.OnToggleSelectedListener,
		ToggleChooserDialogFragment.OnToggleChooserDialogInitializedListener,
		ToggleEditorDialogFragment.OnToggleEditorDialogInitializedListener,
		ToggleEditorDialogFragment.OnToggleEditorSaveClickedListener,
		EditEventTogglesFragment.OnToggleEditClickedListener,
		ToggleEditorDialogFragment.OnToggleEditorDialogSpinnersInitializedListener,
		GCalChooserDialogFragment.OnCalendarChosenListener,
		GCalEventChooserDialogFragment.OnEventDialogCancelClickListener,
		GCalEventChooserDialogFragment.OnEventChosenListener {
	/**
	 * False while the bottom button acts as Next; the first click then moves to the toggles page
	 * instead of saving.
	 */
	private boolean isSaveButton = false;
	private boolean isNewEvent;
	private boolean isGCalEvent;
	private boolean isGCalParamEvent;
	/**
	 * Database id of the event being edited; it is read only on paths where isNewEvent is false.
	 */
	private int clickedEventId;
	/**
	 * Id of the toggle being chosen or edited, using the 1 to 8 numbering listed in
	 * onToggleEditorSpinnersInitializedListener; -1 until a toggle is picked.
	 */
	private int selectedToggle = -1;
	private EditEventPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private RelativeLayout btnSave;
	private RelativeLayout btnCancel;
	private ImageView imgSave;
	private TextView txtSave;

	/**
	 * Only one of the two general fragments is assigned, matching the calendar flags; code that
	 * uses fragGeneralGCal runs only in calendar modes.
	 */
	private EditEventTogglesFragment fragmentToggles;
	private EditSilenceEventGeneralFragment fragGeneralSilence;
	private EditGCalEventGeneralFragment fragGeneralGCal;

	// These constants are used to pass values to this activity via the intent
	// extras...
	public static final String INTENT_IS_NEW_EVENT = "isNewEvent";
	public static final String INTENT_IS_GCAL_EVENT = "isGCalEvent";
	public static final String INTENT_IS_GCAL_PARAM_EVENT = "isAutoGCalParamEvent";
	public static final String INTENT_CLICKED_EVENT_ID = "clickedEventId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run first because initViews and initTabsAndActionBar both read the flags it
		// sets, and setContentView must come before initViews so findViewById can find the
		// buttons.
		init();
		getSupportActionBar().setIcon(R.drawable.icon_event_light);
		setContentView(R.layout.activity_edit_event);
		initViews();
		initTabsAndActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh our state of if the app is premium or not
		refreshAdShowingState();
	}

	private void init() {
		// getExtras() must not be null here; keys that are missing read as false, or 0 for the
		// event id.
		isNewEvent = getIntent().getExtras().getBoolean(INTENT_IS_NEW_EVENT);
		isGCalEvent = getIntent().getExtras().getBoolean(INTENT_IS_GCAL_EVENT);
		isGCalParamEvent = getIntent().getExtras().getBoolean(
				INTENT_IS_GCAL_PARAM_EVENT);
		clickedEventId = getIntent().getExtras().getInt(INTENT_CLICKED_EVENT_ID);
	}

	private void initViews() {
		btnSave = (RelativeLayout) findViewById(R.id.alarm_edit_save_btn_layout);
		imgSave = (ImageView) findViewById(R.id.alarm_edit_save_btn_img);
		txtSave = (TextView) findViewById(R.id.alarm_edit_save_btn_txt);
		btnCancel = (RelativeLayout) findViewById(R.id.alarm_edit_cancel_btn_layout);

		// An existing event already has a full set of data, so its button starts as Save; a new
		// event leaves isSaveButton false, so its first click only moves to page 1.
		if (isNewEvent == false) {
			isSaveButton = true;
			imgSave.setImageResource(R.drawable.icon_save);
			txtSave.setText(R.string.save);
		}

		// Handle the save/next button
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSaveButtonClick();
			}
		});

		// Handle finishing the activity (without saving the event)
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without writing anything, so neither DataManager nor the refresh
				// flag is touched.
				finish();
			}
		});
	}

	/**
	 * Called back by the toggles fragment; the pager adapter must already exist, and both
	 * fragments are fetched here rather than in onCreate.
	 */
	public void onInitializationComplete() {
		// Get the fragments that are configured to edit this event
		fragmentToggles = (EditEventTogglesFragment) pagerAdapter.getItem(1);
		if (isGCalEvent == false && isGCalParamEvent == false) {
			fragGeneralSilence = (EditSilenceEventGeneralFragment) pagerAdapter
					.getItem(0);
		} else {
			fragGeneralGCal = (EditGCalEventGeneralFragment) pagerAdapter
					.getItem(0);
			fragGeneralGCal.setIsGCalParamEvent(isGCalParamEvent);
		}

		// Only fill views if we'll be editing and not creating a new
		// event/alarm...
		if (isNewEvent == false) {
			DataManager dm = DataManager.getInstance(this);
			try {
				dm.open();
				if (isGCalParamEvent) {
					GCalParamEvent event = dm.get(GCalParamEvent.class, clickedEventId);

				} else if (isGCalEvent) {
					// A calendar event keeps its own times, so only the chosen event and its
					// sixteen toggle actions, eight for the start and eight for the end, are
					// loaded; the start event must hold a non-null end event.
					GCalStartEvent startEvent = dm.get(GCalStartEvent.class, clickedEventId);
					EndEvent endEvent = startEvent.getEndEvent();

					fragGeneralGCal.setGCalEvent(startEvent);

					fragmentToggles.setRingerBeginsAction(startEvent.getNoiseAction());
					fragmentToggles.setNotificationBeginsAction(startEvent.getNotificationAction());
					fragmentToggles.setMediaBeginsAction(startEvent.getMediaAction());
					fragmentToggles.setAlarmBeginsAction(startEvent.getAlarmAction());
					fragmentToggles.setAirplaneBeginsAction(startEvent.getAirplaneAction());
					fragmentToggles.setWifiBeginsAction(startEvent.getWifiAction());
					fragmentToggles.setBluetoothBeginsAction(startEvent.getBluetoothAction());
					fragmentToggles.setDataBeginsAction(startEvent.getDataAction());

					fragmentToggles.setRingerEndsAction(endEvent.getNoiseAction());
					fragmentToggles.setNotificationEndsAction(endEvent.getNotificationAction());
					fragmentToggles.setMediaEndsAction(endEvent.getMediaAction());
					fragmentToggles.setAlarmEndsAction(endEvent.getAlarmAction());
					fragmentToggles.setAirplaneEndsAction(endEvent.getAirplaneAction());
					fragmentToggles.setWifiEndsAction(endEvent.getWifiAction());
					fragmentToggles.setBluetoothEndsAction(endEvent.getBluetoothAction());
					fragmentToggles.setDataEndsAction(endEvent.getDataAction());

				} else {
					// For a silence event, the name, dates, repeat flags and weekdays go to the
					// general fragment, and the begin and end actions go to the toggles fragment.
					StartEvent startEvent = dm.get(StartEvent.class, clickedEventId);
					EndEvent endEvent = startEvent.getEndEvent();

					fragGeneralSilence.setName(startEvent.getName());
					fragGeneralSilence.setStartDate(startEvent.getTimeAsDate());
					fragGeneralSilence.setEndDate(endEvent.getTimeAsDate());
					fragGeneralSilence.setIsRepeating(startEvent.isRepeating());
					fragGeneralSilence.setMondayChk(startEvent.isMon());
					fragGeneralSilence.setTuesdayChk(startEvent.isTue());
					fragGeneralSilence.setWednesdayChk(startEvent.isWed());
					fragGeneralSilence.setThursdayChk(startEvent.isThu());
					fragGeneralSilence.setFridayChk(startEvent.isFri());
					fragGeneralSilence.setSaturdayChk(startEvent.isSat());
					fragGeneralSilence.setSundayChk(startEvent.isSun());

					// Handle setting logic for the checkbox that indicates if
					// an until date is present on the event...
					long untilDateTime = startEvent.getUntilDate();
					// FOREVER is the stored value for "no until date"; any other value is a time in
					// milliseconds.
					if (untilDateTime == Event.FOREVER) {
						fragGeneralSilence.setUntilDateChk(false);
					} else {
						fragGeneralSilence.setUntilDateChk(true);
						fragGeneralSilence.setUntilDate(new Date(untilDateTime));
					}

					fragmentToggles.setRingerBeginsAction(startEvent.getNoiseAction());
					fragmentToggles.setNotificationBeginsAction(startEvent.getNotificationAction());
					fragmentToggles.setMediaBeginsAction(startEvent.getMediaAction());
					fragmentToggles.setAlarmBeginsAction(startEvent.getAlarmAction());
					fragmentToggles.setAirplaneBeginsAction(startEvent.getAirplaneAction());
					fragmentToggles.setWifiBeginsAction(startEvent.getWifiAction());
					fragmentToggles.setBluetoothBeginsAction(startEvent.getBluetoothAction());
					fragmentToggles.setDataBeginsAction(startEvent.getDataAction());

					fragmentToggles.setRingerEndsAction(endEvent.getNoiseAction());
					fragmentToggles.setNotificationEndsAction(endEvent.getNotificationAction());
					fragmentToggles.setMediaEndsAction(endEvent.getMediaAction());
					fragmentToggles.setAlarmEndsAction(endEvent.getAlarmAction());
					fragmentToggles.setAirplaneEndsAction(endEvent.getAirplaneAction());
					fragmentToggles.setWifiEndsAction(endEvent.getWifiAction());
					fragmentToggles.setBluetoothEndsAction(endEvent.getBluetoothAction());
					fragmentToggles.setDataEndsAction(endEvent.getDataAction());
				}
				dm.close();

			} catch (Exception e) {
				dm.close();
				Toast.makeText(this, "Oops!  That event has already passed.",
						Toast.LENGTH_LONG).show();

				// We'll now refresh the schedule
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(EditEventActivity.this)
						.edit();
				editor.putBoolean(MainActivity.PREF_REFRESH_EVENTS, true);
				editor.commit();

				finish();
			}
		}

		// Runs on every path: with defaults for a new event, with the loaded actions when editing,
		// and also after finish() in the catch block, because finish() does not return.
		fragmentToggles.updateViews();
	}

	/**
	 * Called from onResume, so a change to MainActivity.showAds made elsewhere shows up the next
	 * time this screen returns to the front.
	 */
	private void refreshAdShowingState() {
		// Look up the AdView as a resource and load a request.
		AdView ad = (AdView) this.findViewById(R.id.ad_activityEdit);
		// The ad view is not always present in the layout, so a null result leaves the screen
		// unchanged.
		if (ad != null) {
			if (MainActivity.showAds) {
				ad.setVisibility(View.VISIBLE);
				ad.loadAd(new AdRequest());
			} else {
				ad.setVisibility(View.GONE);
			}
		}
	}

	private void initTabsAndActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (isNewEvent)
			actionBar.setTitle("New Event");
		else
			actionBar.setTitle("Edit Event");

		// The second argument is true for both calendar kinds, which makes page 0 the calendar
		// general page.
		pagerAdapter = new EditEventPagerAdapter(getSupportFragmentManager(),
				isGCalEvent || isGCalParamEvent);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Reaching any page by swipe or tab turns Next into Save, so once the user has looked at a
		// page they can save at once; the tab selection is kept in step with the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (isSaveButton == false)
					turnNextButtonIntoSaveButton();
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar
					.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	private void turnNextButtonIntoSaveButton() {
		imgSave.setImageResource(R.drawable.icon_save);
		txtSave.setText(R.string.save);
		isSaveButton = true;
	}

	/**
	 * In Next mode the click only moves to the toggles page. In Save mode it settles the event
	 * kind, validates, writes, sets the refresh flag and finishes; if validation fails the
	 * activity stays open with an error dialog shown.
	 */
	public void handleSaveButtonClick() {
		if (isSaveButton) {
			// For calendar events the general fragment decides whether this is a parameter event;
			// silence events never are.
			if (isGCalEvent) {
				isGCalParamEvent = fragGeneralGCal.isGCalParamEvent();
			} else {
				isGCalParamEvent = false;
			}

			if (eventParamsAreValid() == true) {
				DataManager dm = DataManager.getInstance(this);
				dm.open();

				// Only plain calendar events and silence events are written; eventParamsAreValid
				// already rejects parameter events with a dialog.
				if (isGCalParamEvent == false) {
					if (isGCalEvent) {
						if (isNewEvent)
							dm.add(makeGCalEvent(dm));
						else {
							GCalStartEvent e = makeGCalEvent(dm);
							// The chosen calendar event may differ from the one being edited. For
							// example, editing stored event 5 with event 5 still chosen updates it
							// in place; choosing event 9 instead unschedules event 5 and adds
							// event 9.
							if (this.clickedEventId == e.getId()) {
								dm.update(e);
							} else {
								ScheduleHelper sch = new ScheduleHelper(this);
								sch.unScheduleGCalEvent(dm.get(
										GCalStartEvent.class, clickedEventId));
								dm.open();
								dm.add(e);
							}
						}
					} else {
						if (isNewEvent)
							dm.add(makeSilenceEvent(dm));
						else {
							// The stored copy is cancelled with the scheduler before it is
							// overwritten. makeSilenceEvent reloads the same id, so update targets
							// the same record.
							ScheduleHelper sch = new ScheduleHelper(this);
							sch.cancelEvent(dm.get(StartEvent.class, clickedEventId));
							dm.update(makeSilenceEvent(dm));
						}
					}
				}

				dm.close();

				// Set a signal to refresh the scheduler
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				editor.putBoolean(MainActivity.PREF_REFRESH_EVENTS, true);
				editor.commit();

				finish();
			}
		} else {
			// Moves to the toggles page with a scroll animation and switches the button to Save,
			// so the next click saves.
			viewPager.setCurrentItem(1, true);
			turnNextButtonIntoSaveButton();
		}
	}

	/**
	 * Checks run in a fixed order; the first failure shows its message and returns false, so only
	 * one dialog appears per click. Calendar events need a chosen event; silence events need a
	 * weekday when repeating and a future start when not. Both kinds then need at least one begin
	 * action.
	 */
	private boolean eventParamsAreValid() {
		boolean result = false;

		if (isGCalParamEvent) {
			showErrorDialog("Multiple calendar events are not supported yet!");

		} else {
			if (isGCalEvent) {
				if (fragGeneralGCal.getGCalStartEvent() == null) {
					showErrorDialog("You haven't selected a calendar event yet!");
					return result;
				}
			} else {
				// For example, a repeating event with only Wednesday ticked passes; a repeating
				// event with no days ticked fails here before the start time is checked.
				if (fragGeneralSilence.getIsRepeating()
						&& !fragGeneralSilence.getMondayChk()
						&& !fragGeneralSilence.getTuesdayChk()
						&& !fragGeneralSilence.getWednesdayChk()
						&& !fragGeneralSilence.getThursdayChk()
						&& !fragGeneralSilence.getFridayChk()
						&& !fragGeneralSilence.getSaturdayChk()
						&& !fragGeneralSilence.getSundayChk()) {
					showErrorDialog("Your repeating event is not set to repeat on any day of the week!");
					return result;
				}

				// Only one-off events are compared with the current time at the moment of the
				// click; repeating events may have a start date in the past.
				if (!fragGeneralSilence.getIsRepeating()
						&& fragGeneralSilence.getStartDate().getTime() < System
								.currentTimeMillis()) {
					showErrorDialog("Your event's start time has already passed!");
					return result;
				}
			}

			// NOT_INITIALIZED marks a toggle with no begin action. At least one begin action must be
			// set; end actions are not checked.
			if (fragmentToggles.getRingerBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getNotificationBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getMediaBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getAlarmBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getWifiBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getBluetoothBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getAirplaneBeginsAction() == Event.NOT_INITIALIZED
					&& fragmentToggles.getDataBeginsAction() == Event.NOT_INITIALIZED) {
				showErrorDialog("You haven't set any toggles yet!");
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * The Okay button has an empty listener, so tapping it just closes the dialog;
	 * setCancelable(true) also lets the back key close it.
	 */
	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Oops!");
		builder.setMessage(msg);
		builder.setPositiveButton("Okay",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs once the chooser dialog is ready, giving it the sound and system toggles the toggles
	 * fragment says can still be picked.
	 */
	public void onToggleChooserInitialized() {
		fragmentToggles.getDialogToggleChooser().setAvailableSoundToggles(
				fragmentToggles.getAvailableSoundToggles());
		fragmentToggles.getDialogToggleChooser().setAvailableSystemToggles(
				fragmentToggles.getAvailableSystemToggles());
	}

	/**
	 * The chosen id is kept in the activity because the editor dialog is created after this point
	 * and reads the id back in onToggleEditorInitialized.
	 */
	public void onToggleChosen() {
		selectedToggle = fragmentToggles.getDialogToggleChooser()
				.getSelectedToggle();
		fragmentToggles.getDialogToggleChooser().dismiss();
		fragmentToggles.launchToggleEditor();
	}

	/**
	 * Editing an existing toggle row skips the chooser; the id comes straight from the toggles
	 * fragment.
	 */
	public void onToggleEditClicked() {
		selectedToggle = fragmentToggles.getSelectedToggleToEdit();
		fragmentToggles.launchToggleEditor();
	}

	/**
	 * The editor's callbacks come in this order: initialized, then spinners initialized, then
	 * saved. The selected toggle must be set here, before the spinners are filled with values.
	 */
	public void onToggleEditorInitialized() {
		fragmentToggles.getDialogToggleEditor()
				.setSelectedToggle(selectedToggle);
	}

	/**
	 * Fills the editor spinners with the toggle's current begin and end actions; an id outside 1
	 * to 8, such as -1, leaves the dialog values as they are.
	 */
	public void onToggleEditorSpinnersInitializedListener() {
		ToggleEditorDialogFragment d = fragmentToggles.getDialogToggleEditor();
		// Toggle ids: 1 ringer, 2 notification, 3 media, 4 alarm,
		// 5 airplane, 6 wifi, 7 bluetooth, 8 data
		if (selectedToggle == 1) {
			d.setEventBeginsAction(fragmentToggles.getRingerBeginsAction());
			d.setEventEndsAction(fragmentToggles.getRingerEndsAction());
		} else if (selectedToggle == 2) {
			d.setEventBeginsAction(fragmentToggles.getNotificationBeginsAction());
			d.setEventEndsAction(fragmentToggles.getNotificationEndsAction());
		} else if (selectedToggle == 3) {
			d.setEventBeginsAction(fragmentToggles.getMediaBeginsAction());
			d.setEventEndsAction(fragmentToggles.getMediaEndsAction());
		} else if (selectedToggle == 4) {
			d.setEventBeginsAction(fragmentToggles.getAlarmBeginsAction());
			d.setEventEndsAction(fragmentToggles.getAlarmEndsAction());
		} else if (selectedToggle == 5) {
			d.setEventBeginsAction(fragmentToggles.getAirplaneBeginsAction());
			d.setEventEndsAction(fragmentToggles.getAirplaneEndsAction());
		} else if (selectedToggle == 6) {
			d.setEventBeginsAction(fragmentToggles.getWifiBeginsAction());
			d.setEventEndsAction(fragmentToggles.getWifiEndsAction());
		} else if (selectedToggle == 7) {
			d.setEventBeginsAction(fragmentToggles.getBluetoothBeginsAction());
			d.setEventEndsAction(fragmentToggles.getBluetoothEndsAction());
		} else if (selectedToggle == 8) {
			d.setEventBeginsAction(fragmentToggles.getDataBeginsAction());
			d.setEventEndsAction(fragmentToggles.getDataEndsAction());
		}
	}

	/**
	 * Copies the edited begin and end actions back into the toggles fragment for the selected
	 * toggle, then closes the dialog and redraws the toggle list; an unknown id changes nothing
	 * but still closes the dialog.
	 */
	public void onToggleEditorSaved() {


		ToggleEditorDialogFragment d = fragmentToggles.getDialogToggleEditor();
		int beginsAction = d.getEventBeginsAction();
		int endsAction = d.getEventEndsAction();

		// Save the chosen actions
		if (selectedToggle == 1) {
			fragmentToggles.setRingerBeginsAction(beginsAction);
			fragmentToggles.setRingerEndsAction(endsAction);
		} else if (selectedToggle == 2) {
			fragmentToggles.setNotificationBeginsAction(beginsAction);
			fragmentToggles.setNotificationEndsAction(endsAction);
		} else if (selectedToggle == 3) {
			fragmentToggles.setMediaBeginsAction(beginsAction);
			fragmentToggles.setMediaEndsAction(endsAction);
		} else if (selectedToggle == 4) {
			fragmentToggles.setAlarmBeginsAction(beginsAction);
			fragmentToggles.setAlarmEndsAction(endsAction);
		} else if (selectedToggle == 5) {
			fragmentToggles.setAirplaneBeginsAction(beginsAction);
			fragmentToggles.setAirplaneEndsAction(endsAction);
		} else if (selectedToggle == 6) {
			fragmentToggles.setWifiBeginsAction(beginsAction);
			fragmentToggles.setWifiEndsAction(endsAction);
		} else if (selectedToggle == 7) {
			fragmentToggles.setBluetoothBeginsAction(beginsAction);
			fragmentToggles.setBluetoothEndsAction(endsAction);
		} else if (selectedToggle == 8) {
			fragmentToggles.setDataBeginsAction(beginsAction);
			fragmentToggles.setDataEndsAction(endsAction);
		}

		d.dismiss();
		fragmentToggles.updateViews();
	}

	/**
	 * Picking a calendar opens the event chooser for that calendar's id; the calendar chooser
	 * stays open underneath it.
	 */
	public void onCalendarChosen() {
		fragGeneralGCal.launchGCalEventChooserDialog(fragGeneralGCal
				.getDialogCalendarChooser().getSelectedCalendarId());
	}

	/**
	 * Both dialogs are closed together, because the calendar chooser is still open underneath the
	 * event chooser.
	 */
	public void onEventDialogCancelClick() {
		fragGeneralGCal.getDialogEventChooser().dismiss();
		fragGeneralGCal.getDialogCalendarChooser().dismiss();
	}

	public void onEventChosen() {
		// The picked event becomes the fragment's event, which makeGCalEvent and validation read
		// later.
		fragGeneralGCal.setGCalEvent(fragGeneralGCal.getDialogEventChooser()
				.getSelectedEvent());

		fragGeneralGCal.getDialogEventChooser().dismiss();
		fragGeneralGCal.getDialogCalendarChooser().dismiss();
	}

	/**
	 * A new event gets a fresh start and end event and is marked active. An edited event is
	 * reloaded by clickedEventId along with its end event, so it keeps its id and its active
	 * state. Every field is then overwritten from the two fragments.
	 */
	private StartEvent makeSilenceEvent(DataManager dm) {
		// Create the objects to hold the data
		StartEvent startEvent;
		if (isNewEvent) {
			startEvent = new StartEvent();
			startEvent.setActive(true);
		} else 
			startEvent = dm.get(StartEvent.class, clickedEventId);
		startEvent.setName(fragGeneralSilence.getName());
		startEvent.setTime(fragGeneralSilence.getStartDate().getTime());
		// Marked as not scheduled so the refreshed schedule handles it again.
		startEvent.setScheduled(false);
		startEvent.setNoiseAction(fragmentToggles.getRingerBeginsAction());
		startEvent.setNotificationAction(fragmentToggles.getNotificationBeginsAction());
		startEvent.setMediaAction(fragmentToggles.getMediaBeginsAction());
		startEvent.setAlarmAction(fragmentToggles.getAlarmBeginsAction());
		startEvent.setAirplaneAction(fragmentToggles.getAirplaneBeginsAction());
		startEvent.setWifiAction(fragmentToggles.getWifiBeginsAction());
		startEvent.setBluetoothAction(fragmentToggles.getBluetoothBeginsAction());
		startEvent.setDataAction(fragmentToggles.getDataBeginsAction());
		startEvent.setRepeating(fragGeneralSilence.getIsRepeating());
		startEvent.setMon(fragGeneralSilence.getMondayChk());
		startEvent.setTue(fragGeneralSilence.getTuesdayChk());
		startEvent.setWed(fragGeneralSilence.getWednesdayChk());
		startEvent.setThu(fragGeneralSilence.getThursdayChk());
		startEvent.setFri(fragGeneralSilence.getFridayChk());
		startEvent.setSat(fragGeneralSilence.getSaturdayChk());
		startEvent.setSun(fragGeneralSilence.getSundayChk());
		startEvent.setUntilDate(fragGeneralSilence.getUntilDate());
		
		EndEvent endEvent;
		if (isNewEvent)
			endEvent = new EndEvent();
		else
			endEvent = startEvent.getEndEvent();
		
		endEvent.setTime(fragGeneralSilence.getEndDate().getTime());
		endEvent.setNoiseAction(fragmentToggles.getRingerEndsAction());
		endEvent.setNotificationAction(fragmentToggles.getNotificationEndsAction());
		endEvent.setMediaAction(fragmentToggles.getMediaEndsAction());
		endEvent.setAlarmAction(fragmentToggles.getAlarmEndsAction());
		endEvent.setAirplaneAction(fragmentToggles.getAirplaneEndsAction());
		endEvent.setWifiAction(fragmentToggles.getWifiEndsAction());
		endEvent.setBluetoothAction(fragmentToggles.getBluetoothEndsAction());
		endEvent.setDataAction(fragmentToggles.getDataEndsAction());
		
		startEvent.setEndEvent(endEvent);
		
		return startEvent;
	}

	/**
	 * Works on the event object held by the general fragment, marking it active and unscheduled
	 * and copying all sixteen toggle actions onto it and its end event. The times are not set
	 * here, so they stay as the chosen calendar event supplied them. The event must already carry
	 * a non-null end event.
	 */
	private GCalStartEvent makeGCalEvent(DataManager dm) {
		GCalStartEvent startEvent = fragGeneralGCal.getGCalStartEvent();
		startEvent.setActive(true);
		startEvent.setScheduled(false);
		startEvent.setNoiseAction(fragmentToggles.getRingerBeginsAction());
		startEvent.setNotificationAction(fragmentToggles.getNotificationBeginsAction());
		startEvent.setMediaAction(fragmentToggles.getMediaBeginsAction());
		startEvent.setAlarmAction(fragmentToggles.getAlarmBeginsAction());
		startEvent.setAirplaneAction(fragmentToggles.getAirplaneBeginsAction());
		startEvent.setWifiAction(fragmentToggles.getWifiBeginsAction());
		startEvent.setBluetoothAction(fragmentToggles.getBluetoothBeginsAction());
		startEvent.setDataAction(fragmentToggles.getDataBeginsAction());
			
		EndEvent endEvent = startEvent.getEndEvent();
		endEvent.setNoiseAction(fragmentToggles.getRingerEndsAction());
		endEvent.setNotificationAction(fragmentToggles.getNotificationEndsAction());
		endEvent.setMediaAction(fragmentToggles.getMediaEndsAction());
		endEvent.setAlarmAction(fragmentToggles.getAlarmEndsAction());
		endEvent.setAirplaneAction(fragmentToggles.getAirplaneEndsAction());
		endEvent.setWifiAction(fragmentToggles.getWifiEndsAction());
		endEvent.setBluetoothAction(fragmentToggles.getBluetoothEndsAction());
		endEvent.setDataAction(fragmentToggles.getDataEndsAction());
		
		startEvent.setEndEvent(endEvent);
		
		return startEvent;
	}
}
