/*
 * Shows and edits which device toggles an event changes, keeping each toggle's begins and ends
 * action codes in paired int fields. The host activity drives it. After onActivityCreated finds
 * the views, it calls onInitializationComplete, and from then on the host may fill the fields and
 * redraw. updateViews shows or hides the add row and the empty message, then rebuilds the list
 * with one row per toggle whose begins field is set. A row's edit button stores a numeric toggle
 * id and calls back to the host. A row's delete button clears its pair and redraws at once. The
 * add row opens a chooser dialog.
 */
package net.selrora.silence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.Toggle;

/**
 * Screen for the toggles an event changes: each toggle has a "begins" action and an "ends" action,
 * and NOT_INITIALIZED in a begins field means the toggle is not set. All state lives in the int
 * fields. Setters change only those fields, so callers must call updateViews() afterwards to redraw.
 */
public class EditEventTogglesFragment extends SherlockFragment {

	/**
	 * Fired once the views have been looked up. This is the earliest point at which updateViews
	 * can run without reading unassigned view fields.
	 */
	public interface OnInitializationCompleteListener {
		public abstract void onInitializationComplete();
	}
	/**
	 * Assigned in onAttach from the host activity. onActivityCreated calls it with no null check,
	 * so the host is expected to implement this interface.
	 */
	OnInitializationCompleteListener initializationCompleteListener;

	/**
	 * Called when a row's edit button is tapped. By then getSelectedToggleToEdit already returns
	 * that row's id, from 1 to 8.
	 */
	public interface OnToggleEditClickedListener {
		public abstract void onToggleEditClicked();
	}
	/**
	 * Also assigned in onAttach. Every row's edit button calls it without a null check.
	 */
	OnToggleEditClickedListener toggleEditClickedListener;

	/**
	 * Inflated in onCreateView. initViews finds every child view through it, so it must exist
	 * before initViews runs.
	 */
	private View rootView;

	// Add new toggle views
	private LinearLayout layoutAddNewToggle;
	/**
	 * Tapping it opens the toggle chooser. The surrounding layoutAddNewToggle is what updateViews
	 * hides or shows.
	 */
	private TextView txtAddNewToggle;

	/**
	 * Visible only when at least one toggle is set. txtNoTogglesSet takes its place otherwise.
	 */
	private ScrollView scrollListOfToggles;
	/**
	 * Emptied and refilled on every refresh, so rows never pile up across repeated updateViews
	 * calls.
	 */
	private LinearLayout layoutListOfToggles;

	private TextView txtNoTogglesSet;

	/**
	 * NOT_INITIALIZED is the "not set" marker for every begins/ends pair below. Visibility, the add
	 * list and the delete buttons all test the begins field only. Delete resets both fields of the
	 * pair together.
	 */
	private int ringerBeginsAction = Event.NOT_INITIALIZED;
	private int ringerEndsAction = Event.NOT_INITIALIZED;

	private int notificationBeginsAction = Event.NOT_INITIALIZED;
	private int notificationEndsAction = Event.NOT_INITIALIZED;

	private int mediaBeginsAction = Event.NOT_INITIALIZED;
	private int mediaEndsAction = Event.NOT_INITIALIZED;

	private int alarmBeginsAction = Event.NOT_INITIALIZED;
	private int alarmEndsAction = Event.NOT_INITIALIZED;

	private int airplaneBeginsAction = Event.NOT_INITIALIZED;
	private int airplaneEndsAction = Event.NOT_INITIALIZED;

	private int wifiBeginsAction = Event.NOT_INITIALIZED;
	private int wifiEndsAction = Event.NOT_INITIALIZED;

	private int bluetoothBeginsAction = Event.NOT_INITIALIZED;
	private int bluetoothEndsAction = Event.NOT_INITIALIZED;

	private int dataBeginsAction = Event.NOT_INITIALIZED;
	private int dataEndsAction = Event.NOT_INITIALIZED;

	/**
	 * Each is replaced by a new instance whenever it is opened, and stays null until first opened.
	 * The two getters return the latest instance.
	 */
	private ToggleEditorDialogFragment toggleEditorDialog;
	private ToggleChooserDialogFragment toggleChooserDialog;

	/**
	 * Id of the row whose edit button was last tapped. The ids match the chooser lists: 1 ringer,
	 * 2 notification, 3 media, 4 alarm, 5 airplane mode, 6 WiFi, 7 Bluetooth, 8 mobile data. It
	 * holds -1 until any edit button is tapped and is never reset afterwards.
	 */
	private int selectedToggleToEdit = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Relies on onCreateView having already set rootView. The views must be found before the
		// host is told, because the host may call updateViews straight away.
		initViews();

		initializationCompleteListener.onInitializationComplete();

	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		try {
			// A failed cast is swallowed and leaves the field null. The same applies to the second
			// listener below.
			initializationCompleteListener = (OnInitializationCompleteListener) activity;
		} catch(ClassCastException e){

		}

		try{
			toggleEditClickedListener = (OnToggleEditClickedListener) activity;
		} catch(ClassCastException e){

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_edit_event_toggles, container, false);

		return rootView;
	}

	private void initViews(){

		layoutAddNewToggle = (LinearLayout) rootView.findViewById(R.id.layoutAddNewToggle_fragmentToggle);
		txtAddNewToggle = (TextView) rootView.findViewById(R.id.txtAddNewToggle_fragmentToggle);

		scrollListOfToggles = (ScrollView) rootView.findViewById(R.id.scrollListOfToggles_fragmentToggle);
		layoutListOfToggles = (LinearLayout) rootView.findViewById(R.id.layoutListOfToggles_fragmentToggles);

		txtNoTogglesSet = (TextView) rootView.findViewById(R.id.txtNoTogglesSet_fragmentToggles);

		// Open Add New Toggle dialog window
		txtAddNewToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh chooser is built on each tap. Keeping the reference lets the host reach
				// it through getDialogToggleChooser.
				toggleChooserDialog = new ToggleChooserDialogFragment();
				toggleChooserDialog.show(getFragmentManager(), null);
			}

		});

	}

	public void updateViews(){

		// The add row is hidden only when both lists are empty. In combined ringer mode this can
		// happen while notificationBeginsAction is still unset, because notification is never
		// offered in that mode.
		if(getAvailableSoundToggles().isEmpty() && getAvailableSystemToggles().isEmpty()){
			this.layoutAddNewToggle.setVisibility(View.GONE);
		} else {
			this.layoutAddNewToggle.setVisibility(View.VISIBLE);
		}

		// Only the begins fields decide this, which matches the per-row checks in
		// refreshToggleViews.
		if(noTogglesAreSet()){
			this.scrollListOfToggles.setVisibility(View.GONE);
			this.txtNoTogglesSet.setVisibility(View.VISIBLE);
		} else {
			this.scrollListOfToggles.setVisibility(View.VISIBLE);
			this.txtNoTogglesSet.setVisibility(View.GONE);

			// Rows are rebuilt only in this branch. When nothing is set, the previous rows stay
			// inside the hidden scroll view until the next non-empty refresh clears them.
			refreshToggleViews();
		}

	}

	private void refreshToggleViews(){
		// Clears the old rows first, since every call adds each row afresh.
		this.layoutListOfToggles.removeAllViews();

		// Needs the fragment to be attached, because getActivity supplies the inflater.
		LayoutInflater inflater = this.getActivity().getLayoutInflater();

		// The sound header appears only if at least one of the four sound rows below will be
		// added, so an empty section gets no header.
		if(
				this.ringerBeginsAction != Event.NOT_INITIALIZED
				|| this.notificationBeginsAction != Event.NOT_INITIALIZED
				|| this.mediaBeginsAction != Event.NOT_INITIALIZED
				|| this.alarmBeginsAction != Event.NOT_INITIALIZED
				){

			TextView header = (TextView) inflater.inflate(R.layout.header, null);

			header.setText(getString(R.string.sound_toggles_caps));

			// Added before its layout params are read. A view inflated with a null parent has no
			// layout params until addView gives it default ones.
			this.layoutListOfToggles.addView(header);

			final float scale = getResources().getDisplayMetrics().density;

			// Converts 28 dp to pixels, rounding to the nearest pixel. At density 2.625, 28 ×
			// 2.625 = 73.5, plus 0.5 gives 74.0, which casts to 74 px. At density 1.5 it gives
			// 42.5, which truncates to 42.
			int pixels = (int) (28 * scale + 0.5f);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.height = pixels;
			header.setLayoutParams(params);

		}

		// Ringer toggle box
		if(this.ringerBeginsAction != Event.NOT_INITIALIZED){

			// Rows always appear in this fixed order, ringer, notification, media, alarm, then the
			// system rows, whatever order they were set in.
			addRingerToggleLayout(inflater);

		}

		// Notification toggle box
		if(this.notificationBeginsAction != Event.NOT_INITIALIZED){

			addNotificationToggleLayout(inflater);

		}

		// Media toggle box
		if(this.mediaBeginsAction != Event.NOT_INITIALIZED){

			addMediaToggleLayout(inflater);

		}

		// Alarm toggle box
		if(this.alarmBeginsAction != Event.NOT_INITIALIZED){

			addAlarmToggleLayout(inflater);

		}

		// Same header rule for the system section: only if one of the four system rows below will
		// be added.
		if(
				this.airplaneBeginsAction != Event.NOT_INITIALIZED
				|| this.wifiBeginsAction != Event.NOT_INITIALIZED
				|| this.bluetoothBeginsAction != Event.NOT_INITIALIZED
				|| this.dataBeginsAction != Event.NOT_INITIALIZED
				){

			TextView header = (TextView) inflater.inflate(R.layout.header, null);

			header.setText(getString(R.string.system_toggles_caps));

			this.layoutListOfToggles.addView(header);

			final float scale = getResources().getDisplayMetrics().density;

			int pixels = (int) (28 * scale + 0.5f);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.height = pixels;
			header.setLayoutParams(params);

		}

		// Airplane mode toggle box
		if(this.airplaneBeginsAction != Event.NOT_INITIALIZED){

			// Shown whenever the field is set, on every API level, even where
			// getAvailableSystemToggles no longer offers airplane mode.
			addAirplaneToggleLayout(inflater);

		}

		// WiFi toggle box
		if(this.wifiBeginsAction != Event.NOT_INITIALIZED){

			addWifiToggleLayout(inflater);

		}

		// Bluetooth toggle box
		if(this.bluetoothBeginsAction != Event.NOT_INITIALIZED){

			addBluetoothToggleLayout(inflater);

		}

		// Mobile data toggle box
		if(this.dataBeginsAction != Event.NOT_INITIALIZED){

			// Likewise shown whenever set, regardless of the API check that limits the chooser.
			addDataToggleLayout(inflater);

		}

	}

	/**
	 * True only when all eight begins fields hold NOT_INITIALIZED. End fields are not checked.
	 */
	private boolean noTogglesAreSet() {
		return (this.ringerBeginsAction == Event.NOT_INITIALIZED
				&& this.notificationBeginsAction == Event.NOT_INITIALIZED
				&& this.mediaBeginsAction == Event.NOT_INITIALIZED
				&& this.alarmBeginsAction == Event.NOT_INITIALIZED
				&& this.airplaneBeginsAction == Event.NOT_INITIALIZED
				&& this.wifiBeginsAction == Event.NOT_INITIALIZED
				&& this.bluetoothBeginsAction == Event.NOT_INITIALIZED
				&& this.dataBeginsAction == Event.NOT_INITIALIZED);
	}

	/**
	 * Get a list of the sound toggles which can still be added by the user.
	 */
	public ArrayList<Toggle> getAvailableSoundToggles() {
		// Read on every call, so a change to the split preference shows up on the next refresh.
		final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

		// Ringer and notification are offered separately if the user checked the 'force split' box
		boolean canEditSoundRingerAndNotification = false;
		if(sP.getBoolean("forceRingerNotificationSplit", false)){
			canEditSoundRingerAndNotification = true;
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Or if it's an older API (<14)
			canEditSoundRingerAndNotification = true;
		}

		// Each entry carries an id, a label and an icon. The ids match the values later stored in
		// selectedToggleToEdit.
		ArrayList<Toggle> availableToggles = new ArrayList<Toggle>();

		// In combined mode a single toggle, id 1, stands for ringer and notification together, and
		// id 2 is never offered. notificationBeginsAction then stays NOT_INITIALIZED unless something
		// else sets it.
		if(!canEditSoundRingerAndNotification){
			// Offered only while ringer is unset, so a toggle that is already set is never offered
			// twice.
			if(this.ringerBeginsAction == Event.NOT_INITIALIZED){
				availableToggles.add(new Toggle(1, getString(R.string.toggle_chooser_ringer_and_notification), R.drawable.icon_ringer));
			}
		} else {
			if(this.ringerBeginsAction == Event.NOT_INITIALIZED){
				availableToggles.add(new Toggle(1, getString(R.string.toggle_chooser_ringer), R.drawable.icon_ringer));
			}
			if(this.notificationBeginsAction == Event.NOT_INITIALIZED){
				availableToggles.add(new Toggle(2, getString(R.string.toggle_chooser_notification), R.drawable.icon_notifications));
			}
		}
		// Media and alarm are offered in both modes.
		if(this.mediaBeginsAction == Event.NOT_INITIALIZED){
			availableToggles.add(new Toggle(3, getString(R.string.toggle_chooser_media), R.drawable.icon_media));
		}
		if(this.alarmBeginsAction == Event.NOT_INITIALIZED){
			availableToggles.add(new Toggle(4, getString(R.string.toggle_chooser_alarm), R.drawable.icon_alarm));
		}

		// May be empty. updateViews hides the add row only when this list and the system list are
		// both empty.
		return availableToggles;
	}

	/**
	 * Get a list of the system toggles which can still be added by the user.
	 */
	public ArrayList<Toggle> getAvailableSystemToggles() {
		// Airplane mode is offered only below API 17, JELLY_BEAN_MR1.
		boolean showAirplaneModeToggle;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			showAirplaneModeToggle = true; 
		} else {
			showAirplaneModeToggle = false;
		}
		
		ArrayList<Toggle> availableToggles = new ArrayList<Toggle>();

		if(showAirplaneModeToggle){
			if(this.airplaneBeginsAction == Event.NOT_INITIALIZED){
				availableToggles.add(new Toggle(5, getString(R.string.toggle_chooser_airplane_mode), R.drawable.icon_airplane_on)); }
		}
		
		if(this.wifiBeginsAction == Event.NOT_INITIALIZED){
			availableToggles.add(new Toggle(6, getString(R.string.toggle_chooser_wifi), R.drawable.icon_wifi_on));
		}
		if(this.bluetoothBeginsAction == Event.NOT_INITIALIZED){
			availableToggles.add(new Toggle(7, getString(R.string.toggle_chooser_bluetooth), R.drawable.icon_bluetooth_on));
		}
		// Mobile data is offered only above FROYO, that is from API 9 upward.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			if(this.dataBeginsAction == Event.NOT_INITIALIZED){
				availableToggles.add(new Toggle(8, getString(R.string.toggle_chooser_mobile_data), R.drawable.icon_data_on));
			}	
		}
		

		// Ids 5 to 8, each present only while its begins field is unset and its version check
		// passes.
		return availableToggles;
	}

	/**
	 * Opens a new editor on each call and keeps it for getDialogToggleEditor. It does not touch
	 * selectedToggleToEdit, so that still holds whatever the last edit button stored.
	 */
	public void launchToggleEditor() {
		this.toggleEditorDialog = new ToggleEditorDialogFragment();
		this.toggleEditorDialog.show(this.getFragmentManager(), null);
	}

	/**
	 * Maps action codes to labels: RETURN_TO_PREVIOUS, NO_CHANGE, SERVICE_ON, SERVICE_OFF,
	 * VOLUME_SILENT and VOLUME_VIBRATE have their own. Any other value is printed as a volume
	 * level, so for example 5 shows "Volume level: 5".
	 */
	private String getStringFormatForAction(int action){
		// The conditions are tested top to bottom, so the first matching constant picks the label.
		// Only a value matching none of them falls through to the volume text.
		return (action == Event.RETURN_TO_PREVIOUS) ? getString(R.string.toggle_action_return_to_previous)
				: (action == Event.NO_CHANGE) ? getString(R.string.toggle_action_no_change)
						: (action == Event.SERVICE_ON) ? getString(R.string.toggle_action_turn_on)
								: (action == Event.SERVICE_OFF) ? getString(R.string.toggle_action_turn_off)
										: (action == Event.VOLUME_SILENT) ? getString(R.string.toggle_action_volume_silent)
												: (action == Event.VOLUME_VIBRATE) ? getString(R.string.toggle_action_volume_vibrate) : "Volume level: " + action;
	}

	private void addRingerToggleLayout(LayoutInflater inflater){

		// Read here so the row label follows the same split rule as the chooser.
		final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		// Same test as getAvailableSoundToggles, so the row label matches the option the chooser
		// offered: ringer alone in split mode, ringer and notification together otherwise.
		if(sP.getBoolean("forceRingerNotificationSplit", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){ // Ringer and notification are separate toggles
			((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.change_ringer_volume_caps));
		} else {
			((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.change_ringer_and_notification_volume_caps));
		}

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_ringer);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.ringerBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.ringerEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the callback, so the host reads id 1 when it calls
				// getSelectedToggleToEdit.
				selectedToggleToEdit = 1;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing changes until Yes is tapped. No, or cancelling the dialog, just
				// dismisses it.
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both fields are cleared together, so a toggle added again later does not
						// carry an old ends action.
						ringerBeginsAction = Event.NOT_INITIALIZED;
						ringerEndsAction = Event.NOT_INITIALIZED;
						// Redraws at once: the row disappears and ringer is offered again in the
						// chooser list.
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		// Appended after the header and any earlier rows, which keeps the fixed order.
		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * Built only when notificationBeginsAction is set. Unlike the ringer row, its label does not
	 * depend on split mode.
	 */
	private void addNotificationToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.change_notification_volume_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_notifications);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.notificationBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.notificationEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 2, the notification entry in the chooser list.
				selectedToggleToEdit = 2;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						notificationBeginsAction = Event.NOT_INITIALIZED;
						notificationEndsAction = Event.NOT_INITIALIZED;
						// If this was the last set toggle, updateViews switches to the empty
						// message rather than rebuilding the list.
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * Same row pattern: name, icon, both action labels, an edit button storing id 3 and a delete
	 * button.
	 */
	private void addMediaToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.change_media_volume_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_media);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.mediaBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.mediaEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 3 matches the media entry of getAvailableSoundToggles.
				selectedToggleToEdit = 3;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mediaBeginsAction = Event.NOT_INITIALIZED;
						mediaEndsAction = Event.NOT_INITIALIZED;
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		// The last sound row. The system header, if any, follows it.
		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * Same row pattern, for alarm, with id 4.
	 */
	private void addAlarmToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.change_alarm_volume_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_alarm);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.alarmBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.alarmEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 4 matches the alarm entry of getAvailableSoundToggles.
				selectedToggleToEdit = 4;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alarmBeginsAction = Event.NOT_INITIALIZED;
						alarmEndsAction = Event.NOT_INITIALIZED;
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * First of the system rows, placed under the system header.
	 */
	private void addAirplaneToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.toggle_airplane_mode_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_airplane_on);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.airplaneBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.airplaneEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 5, the airplane mode entry, which the chooser offers only below API 17.
				selectedToggleToEdit = 5;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						airplaneBeginsAction = Event.NOT_INITIALIZED;
						airplaneEndsAction = Event.NOT_INITIALIZED;
						// After deletion, airplane mode comes back into the chooser only below API
						// 17. On newer versions it simply leaves the list.
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * Same row pattern, for WiFi, with id 6.
	 */
	private void addWifiToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.toggle_wifi_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_wifi_on);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.wifiBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.wifiEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 6 matches the WiFi entry of getAvailableSystemToggles.
				selectedToggleToEdit = 6;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						wifiBeginsAction = Event.NOT_INITIALIZED;
						wifiEndsAction = Event.NOT_INITIALIZED;
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);
	}

	/**
	 * Same row pattern, for Bluetooth, with id 7.
	 */
	private void addBluetoothToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.toggle_bluetooth_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_bluetooth_on);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.bluetoothBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.bluetoothEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 7 matches the Bluetooth entry of getAvailableSystemToggles.
				selectedToggleToEdit = 7;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						bluetoothBeginsAction = Event.NOT_INITIALIZED;
						bluetoothEndsAction = Event.NOT_INITIALIZED;
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);

	}

	/**
	 * Last row in the fixed order, for mobile data, with id 8.
	 */
	private void addDataToggleLayout(LayoutInflater inflater){

		View toggle = inflater.inflate(R.layout.listview_toggle, null);

		((TextView) toggle.findViewById(R.id.toggleName)).setText(getString(R.string.toggle_mobile_data_caps));

		((ImageView) toggle.findViewById(R.id.toggleIcon)).setImageResource(R.drawable.icon_data_on);

		((TextView) toggle.findViewById(R.id.toggleEventBeginsAction)).setText(getStringFormatForAction(this.dataBeginsAction));

		((TextView) toggle.findViewById(R.id.toggleEventEndsAction)).setText(getStringFormatForAction(this.dataEndsAction));

		final LinearLayout editButton = (LinearLayout) toggle.findViewById(R.id.toggleEditButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 8, the mobile data entry, which the chooser offers only from API 9.
				selectedToggleToEdit = 8;
				toggleEditClickedListener.onToggleEditClicked();
			}

		});

		final LinearLayout deleteButton = (LinearLayout) toggle.findViewById(R.id.toggleDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete this toggle?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dataBeginsAction = Event.NOT_INITIALIZED;
						dataEndsAction = Event.NOT_INITIALIZED;
						// The redraw also brings the add row back if mobile data was the only
						// toggle left to offer.
						updateViews();
					}
				})
				.setNegativeButton("No", null).show();
			}

		});

		this.layoutListOfToggles.addView(toggle);

	}

	// =================================
	// GETTERS AND SETTERS
	// =================================

	public ToggleChooserDialogFragment getDialogToggleChooser(){
		// Null until the add text has been tapped once.
		return this.toggleChooserDialog;
	}

	public ToggleEditorDialogFragment getDialogToggleEditor(){
		// Null until launchToggleEditor has run once.
		return this.toggleEditorDialog;
	}

	public int getSelectedToggleToEdit() {
		// Still -1 if no edit button has been tapped yet.
		return selectedToggleToEdit;
	}

	public int getRingerBeginsAction() {
		// Returns the raw action code, or NOT_INITIALIZED when the ringer toggle is unset.
		return ringerBeginsAction;
	}

	/**
	 * Setting any begins field to NOT_INITIALIZED marks that toggle unset. Any other value marks it
	 * set. Nothing redraws until updateViews() is called.
	 */
	public void setRingerBeginsAction(int ringerBeginsAction) {
		this.ringerBeginsAction = ringerBeginsAction;
	}

	public int getRingerEndsAction() {
		return ringerEndsAction;
	}

	/**
	 * Ends fields never affect visibility. Setting only this one leaves the toggle hidden unless
	 * its begins field is also set.
	 */
	public void setRingerEndsAction(int ringerEndsAction) {
		this.ringerEndsAction = ringerEndsAction;
	}

	public int getNotificationBeginsAction() {
		return notificationBeginsAction;
	}

	/**
	 * A set value shows its own notification row even in combined mode, where the chooser never
	 * offers id 2.
	 */
	public void setNotificationBeginsAction(int notificationBeginsAction) {
		this.notificationBeginsAction = notificationBeginsAction;
	}

	public int getNotificationEndsAction() {
		return notificationEndsAction;
	}

	public void setNotificationEndsAction(int notificationEndsAction) {
		this.notificationEndsAction = notificationEndsAction;
	}

	public int getMediaBeginsAction() {
		return mediaBeginsAction;
	}

	public void setMediaBeginsAction(int mediaBeginsAction) {
		this.mediaBeginsAction = mediaBeginsAction;
	}

	public int getMediaEndsAction() {
		return mediaEndsAction;
	}

	public void setMediaEndsAction(int mediaEndsAction) {
		this.mediaEndsAction = mediaEndsAction;
	}

	public int getAlarmBeginsAction() {
		return alarmBeginsAction;
	}

	public void setAlarmBeginsAction(int alarmBeginsAction) {
		this.alarmBeginsAction = alarmBeginsAction;
	}

	public int getAlarmEndsAction() {
		return alarmEndsAction;
	}

	public void setAlarmEndsAction(int alarmEndsAction) {
		this.alarmEndsAction = alarmEndsAction;
	}

	public int getAirplaneBeginsAction() {
		return airplaneBeginsAction;
	}

	/**
	 * Accepted on any API level. The version check only limits what the chooser offers, not what
	 * is shown.
	 */
	public void setAirplaneBeginsAction(int airplaneBeginsAction) {
		this.airplaneBeginsAction = airplaneBeginsAction;
	}

	public int getAirplaneEndsAction() {
		return airplaneEndsAction;
	}

	public void setAirplaneEndsAction(int airplaneEndsAction) {
		this.airplaneEndsAction = airplaneEndsAction;
	}

	public int getWifiBeginsAction() {
		return wifiBeginsAction;
	}

	public void setWifiBeginsAction(int wifiBeginsAction) {
		this.wifiBeginsAction = wifiBeginsAction;
	}

	public int getWifiEndsAction() {
		return wifiEndsAction;
	}

	public void setWifiEndsAction(int wifiEndsAction) {
		this.wifiEndsAction = wifiEndsAction;
	}

	public int getBluetoothBeginsAction() {
		return bluetoothBeginsAction;
	}

	public void setBluetoothBeginsAction(int bluetoothBeginsAction) {
		this.bluetoothBeginsAction = bluetoothBeginsAction;
	}

	public int getBluetoothEndsAction() {
		return bluetoothEndsAction;
	}

	public void setBluetoothEndsAction(int bluetoothEndsAction) {
		this.bluetoothEndsAction = bluetoothEndsAction;
	}

	public int getDataBeginsAction() {
		return dataBeginsAction;
	}

	public void setDataBeginsAction(int dataBeginsAction) {
		// Like airplane mode, a set value is shown even on versions where the chooser would not
		// offer it.
		this.dataBeginsAction = dataBeginsAction;
	}

	public int getDataEndsAction() {
		return dataEndsAction;
	}

	public void setDataEndsAction(int dataEndsAction) {
		this.dataEndsAction = dataEndsAction;
	}

}
