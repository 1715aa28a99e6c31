/*
 * Lets the user choose what happens to one setting when an event begins and when it ends, with a
 * spinner for each side and a volume seek bar that appears only when the "normal volume" label is
 * chosen. The host sets selectedToggle before the view is built. onCreateView then inflates the
 * layout, looks up the views, and fills the title and spinners from that number, calling the host
 * activity once before that work and once after it. Callers preselect an existing action with
 * setEventBeginsAction or setEventEndsAction and read the choice back with the matching getters,
 * which turn spinner labels into Event codes or volume levels. Save is forwarded to the host and
 * Cancel dismisses the dialog.
 */
package net.selrora.silence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.Event;

public class ToggleEditorDialogFragment extends SherlockDialogFragment {

	// Views
	private TextView lytSaveButton;
	private TextView lytCancelButton;
	private TextView txtTitle;
	private SeekBar seekEventBeginsVolume;
	private SeekBar seekEventEndsVolume;
	private LinearLayout lytEventBeginsVolume;
	private LinearLayout lytEventEndsVolume;
	private Spinner spnEventBegins;
	private Spinner spnEventEnds;
	private View v;

	/**
	 * Drives setTitle and initSpinnersAndSeekBars; going by the titles, 1 to 4 are ringer,
	 * notification, media and alarm volume and 5 to 8 are airplane mode, Wi-Fi, Bluetooth and
	 * mobile data. The default of -1 matches no title case and gets the generic toggle arrays.
	 */
	private int selectedToggle = -1;

	// Strings
	private String toggleActionTurnOn;
	/**
	 * Localized spinner labels, loaded in initStrings. Setters and getters match spinner items
	 * against these by string equality, so the array resources must contain exactly the same text.
	 */
	private String toggleActionTurnOff;
	private String toggleActionVolumeNormal;
	private String toggleActionVolumeVibrate;
	private String toggleActionVolumeSilent;
	private String toggleActionReturnToPrevious;
	private String toggleActionNoChange;
	
	// Constants
	private static final int SEEK_BAR_OFFSET = 1;

	// Method interfaces
	OnToggleEditorSaveClickedListener toggleEditorSavedListener;
	/**
	 * Filled in onAttach from the host activity, and null for any interface the activity does not
	 * implement.
	 */
	OnToggleEditorDialogInitializedListener toggleEditorInitializedListener;
	OnToggleEditorDialogSpinnersInitializedListener toggleEditorSpinnersInitializedListener;

	// Interfaces
	public interface OnToggleEditorSaveClickedListener {
		public void onToggleEditorSaved();
	}

	public interface OnToggleEditorDialogInitializedListener {
		public void onToggleEditorInitialized();
	}
	
	public interface OnToggleEditorDialogSpinnersInitializedListener{
		public void onToggleEditorSpinnersInitializedListener();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The layout draws its own title in txtTitle, so the window title bar is removed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.dialog_edit_toggle, container, false);
		// Fires before initViews, so the host runs before any view is looked up and before the
		// title and spinners are built from selectedToggle.
		toggleEditorInitializedListener.onToggleEditorInitialized();
		initViews();
		populateViews();
		// Fires after populateViews has set the spinner adapters, which is the earliest point
		// where setEventBeginsAction and setEventEndsAction can look up positions.
		toggleEditorSpinnersInitializedListener.onToggleEditorSpinnersInitializedListener();
		return v;
	}

	/**
	 * Every lookup goes through v, so this must run after the inflate in onCreateView.
	 */
	private void initViews() {
		txtTitle = (TextView) v.findViewById(R.id.toggleEditorTitle);
		spnEventBegins = (Spinner) v
				.findViewById(R.id.toggleEditorEventBeginsSpinner);
		lytEventBeginsVolume = (LinearLayout) v
				.findViewById(R.id.toggleEditorEventBeginsVolumeChooserLayout);
		seekEventBeginsVolume = (SeekBar) v
				.findViewById(R.id.toggleEditorEventBeginsVolumeChooserSeekBar);
		spnEventEnds = (Spinner) v
				.findViewById(R.id.toggleEditorEventEndsSpinner);
		lytEventEndsVolume = (LinearLayout) v
				.findViewById(R.id.toggleEditorEventEndsVolumeChooserLayout);
		seekEventEndsVolume = (SeekBar) v
				.findViewById(R.id.toggleEditorEventEndsVolumeChooserSeekBar);
		lytSaveButton = (TextView) v.findViewById(R.id.toggleEditorSaveButton);
		lytSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleEditorSavedListener.onToggleEditorSaved();
			}
		});
		lytCancelButton = (TextView) v
				.findViewById(R.id.toggleEditorCancelButton);
		lytCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initStrings() {
		toggleActionTurnOn = getString(R.string.toggle_action_turn_on);
		toggleActionTurnOff = getString(R.string.toggle_action_turn_off);
		toggleActionVolumeNormal = getString(R.string.toggle_action_volume_normal);
		toggleActionVolumeVibrate = getString(R.string.toggle_action_volume_vibrate);
		toggleActionVolumeSilent = getString(R.string.toggle_action_volume_silent);
		toggleActionReturnToPrevious = getString(R.string.toggle_action_return_to_previous);
		toggleActionNoChange = getString(R.string.toggle_action_no_change);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each cast is tried on its own, so the activity may implement any subset of the three
		// interfaces.
		try {
			toggleEditorSavedListener = (OnToggleEditorSaveClickedListener) activity;
		} catch (ClassCastException e) {
		}
		try {
			toggleEditorInitializedListener = (OnToggleEditorDialogInitializedListener) activity;
		} catch (ClassCastException e) {
		}
		try {
			toggleEditorSpinnersInitializedListener = (OnToggleEditorDialogSpinnersInitializedListener) activity;
		} catch (ClassCastException e) {
		}
		// Runs in onAttach, before onCreateView, so the labels exist when the spinner listeners
		// and the getters compare against them.
		initStrings();
	}

	private void populateViews() {
		setTitle();
		initSpinnersAndSeekBars();
	}
	
	private void setTitle(){
		switch (selectedToggle) {
		case 1:
			// The ringer title names only the ringer when the forceRingerNotificationSplit
			// preference is true or the SDK is below Ice Cream Sandwich; otherwise it names both
			// ringer and notification volume.
			if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("forceRingerNotificationSplit", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				txtTitle.setText(R.string.change_ringer_volume_caps);
			}else{
				txtTitle.setText(R.string.change_ringer_and_notification_volume_caps);
			}
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringer, 0, 0, 0);
			break;
		case 2:
			txtTitle.setText(R.string.change_notification_volume_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_notifications, 0, 0, 0);
			break;
		case 3:
			txtTitle.setText(R.string.change_media_volume_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_media, 0, 0, 0);
			break;
		case 4:
			txtTitle.setText(R.string.change_alarm_volume_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alarm, 0, 0, 0);
			break;
		case 5:
			txtTitle.setText(R.string.toggle_airplane_mode_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_airplane_on, 0, 0, 0);
			break;
		case 6:
			txtTitle.setText(R.string.toggle_wifi_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wifi_on, 0, 0, 0);
			break;
		case 7:
			txtTitle.setText(R.string.toggle_bluetooth_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bluetooth_on, 0, 0, 0);
			break;
		case 8:
			txtTitle.setText(R.string.toggle_mobile_data_caps);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_data_on, 0, 0, 0);
			break;
		}
	}

	/**
	 * Picks the label arrays for the toggle: 1 gets ringer arrays, 2 to 4 share the sound arrays,
	 * 8 gets data arrays, and every other value gets the generic toggle arrays. For 1 to 4 it also
	 * reads the stream's maximum volume to size the seek bars.
	 */
	private void initSpinnersAndSeekBars() {
		ArrayAdapter<CharSequence> adapterEventBegins = null;
		ArrayAdapter<CharSequence> adapterEventEnds = null;
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Both volume panes start hidden and are shown only by the spinner listeners below.
		lytEventBeginsVolume.setVisibility(View.GONE);
		lytEventEndsVolume.setVisibility(View.GONE);
		// Stays 0 unless one of the volume toggles reads a stream maximum.
		int maxVolume = 0;

		if (selectedToggle == 1) {
			adapterEventBegins = ArrayAdapter.createFromResource(getActivity(), R.array.ringer_begins_array, R.layout.spinner_content);
			adapterEventEnds = ArrayAdapter.createFromResource(getActivity(), R.array.ringer_ends_array, R.layout.spinner_content);
			maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		} else if (selectedToggle == 2 || 
				   selectedToggle == 3 || 
				   selectedToggle == 4) {
			adapterEventBegins = ArrayAdapter.createFromResource(getActivity(), R.array.sound_begins_array, R.layout.spinner_content);
			adapterEventEnds = ArrayAdapter.createFromResource(getActivity(), R.array.sound_ends_array, R.layout.spinner_content);
			if(selectedToggle == 2){
				maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			}
			if(selectedToggle == 3){
				maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			}
			if(selectedToggle == 4){
				maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			}
		} else if (selectedToggle == 8) {
			adapterEventBegins = ArrayAdapter.createFromResource(getActivity(), R.array.data_begins_array, R.layout.spinner_content);
			adapterEventEnds = ArrayAdapter.createFromResource(getActivity(), R.array.data_ends_array, R.layout.spinner_content);
		} else {
			adapterEventBegins = ArrayAdapter.createFromResource(getActivity(), R.array.toggle_begins_array, R.layout.spinner_content);
			adapterEventEnds = ArrayAdapter.createFromResource(getActivity(), R.array.toggle_ends_array, R.layout.spinner_content);
		}

		adapterEventBegins.setDropDownViewResource(R.layout.spinner_dropdown);
		adapterEventEnds.setDropDownViewResource(R.layout.spinner_dropdown);

		spnEventBegins.setAdapter(adapterEventBegins);
		spnEventEnds.setAdapter(adapterEventEnds);
		
		spnEventBegins.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Android also calls this for the initial selection and for setSelection calls
				// made by the setters, so preselecting a volume level reveals the seek bar without
				// user input.
				if (((String) parent.getSelectedItem())
						.equals(toggleActionVolumeNormal)) {
					lytEventBeginsVolume.setVisibility(View.VISIBLE);
				} else {
					lytEventBeginsVolume.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnEventEnds.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (((String) parent.getSelectedItem())
						.equals(toggleActionVolumeNormal)) {
					lytEventEndsVolume.setVisibility(View.VISIBLE);
				} else {
					lytEventEndsVolume.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The seek bar covers volume 1 to max, shifted down by SEEK_BAR_OFFSET. For a stream
		// maximum of 7, setMax(6) gives progress 0 to 6, which the getters return as 1 to 7.
		// Silent is a separate spinner entry, not progress 0.
		seekEventBeginsVolume.setMax(maxVolume - SEEK_BAR_OFFSET);
		seekEventEndsVolume.setMax(maxVolume - SEEK_BAR_OFFSET);
	}

	/**
	 * Changing the toggle after onCreateView does not rebuild the title or spinners.
	 */
	public int getSelectedToggle() {
		return selectedToggle;
	}

	public void setSelectedToggle(int selectedToggle) {
		this.selectedToggle = selectedToggle;
	}
	
	public void setEventBeginsAction(int action) {
		// These action codes are shared with getEventBeginsAction: SERVICE_ON, SERVICE_OFF,
		// VOLUME_SILENT, VOLUME_VIBRATE, and positive values are a volume level. NOT_INITIALIZED
		// leaves the first spinner entry selected.
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spnEventBegins.getAdapter();
		// getPosition returns the label's index in the current array, or -1 when that array lacks
		// the label.
		int spnPosition = 0;
		switch (action) {
		case Event.SERVICE_OFF:
			spnPosition = adapter.getPosition(toggleActionTurnOff);
			break;
		case Event.SERVICE_ON:
			spnPosition = adapter.getPosition(toggleActionTurnOn);
			break;
		case Event.VOLUME_SILENT:
			spnPosition = adapter.getPosition(toggleActionVolumeSilent);
			break;
		case Event.VOLUME_VIBRATE:
			spnPosition = adapter.getPosition(toggleActionVolumeVibrate);
			break;
		case Event.NOT_INITIALIZED:
			break;
		default:
			// Positive values are volume levels
			spnPosition = adapter.getPosition(toggleActionVolumeNormal);
			// Round trip: action 5 sets progress 4, and getEventBeginsAction returns 4 +
			// SEEK_BAR_OFFSET = 5.
			seekEventBeginsVolume.setProgress(action - SEEK_BAR_OFFSET);
			break;
		}
		spnEventBegins.setSelection(spnPosition);
	}
	
	/**
	 * Labels are tested in order. Any label that matches none of the four, including the
	 * normal-volume label, is read as a volume level of seek bar progress + 1, so the result is
	 * always at least 1 in that case.
	 */
	public int getEventBeginsAction(){
		String action = (String) spnEventBegins.getSelectedItem();
		return action.equals(toggleActionTurnOn) ? Event.SERVICE_ON :
			   action.equals(toggleActionTurnOff) ? Event.SERVICE_OFF :
			   action.equals(toggleActionVolumeSilent) ? Event.VOLUME_SILENT :
			   action.equals(toggleActionVolumeVibrate) ? Event.VOLUME_VIBRATE :
			   seekEventBeginsVolume.getProgress() + SEEK_BAR_OFFSET;
	}

	public void setEventEndsAction(int action) {
		// These are the begins-side codes plus RETURN_TO_PREVIOUS and NO_CHANGE.
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spnEventEnds.getAdapter();
		int spnPosition = 0;
		switch (action) {
		case Event.SERVICE_OFF:
			spnPosition = adapter.getPosition(toggleActionTurnOff);
			break;
		case Event.SERVICE_ON:
			spnPosition = adapter.getPosition(toggleActionTurnOn);
			break;
		case Event.VOLUME_SILENT:
			spnPosition = adapter.getPosition(toggleActionVolumeSilent);
			break;
		case Event.VOLUME_VIBRATE:
			spnPosition = adapter.getPosition(toggleActionVolumeVibrate);
			break;
		// Return-to-previous and no-change exist only on the ends side and look up their own
		// labels in the ends array.
		case Event.RETURN_TO_PREVIOUS:
			spnPosition = adapter.getPosition(toggleActionReturnToPrevious);
			break;
		case Event.NO_CHANGE:
			spnPosition = adapter.getPosition(toggleActionNoChange);
			break;
		case Event.NOT_INITIALIZED:
			break;
		default:
			// Positive values are volume levels
			spnPosition = adapter.getPosition(toggleActionVolumeNormal);
			// Same shift as the begins side: a stored volume of 3 becomes progress 2.
			seekEventEndsVolume.setProgress(action - SEEK_BAR_OFFSET);
			break;
		}
		spnEventEnds.setSelection(spnPosition);
	}
	
	public int getEventEndsAction(){
		String action = (String) spnEventEnds.getSelectedItem();
		// Return-to-previous and no-change are tested before the shared labels. As on the begins
		// side, an unmatched label falls through to the seek bar value plus SEEK_BAR_OFFSET.
		return action.equals(toggleActionReturnToPrevious) ? Event.RETURN_TO_PREVIOUS :
			   action.equals(toggleActionNoChange) ? Event.NO_CHANGE :
			   action.equals(toggleActionTurnOn) ? Event.SERVICE_ON :
			   action.equals(toggleActionTurnOff) ? Event.SERVICE_OFF :
			   action.equals(toggleActionVolumeSilent) ? Event.VOLUME_SILENT :
			   action.equals(toggleActionVolumeVibrate) ? Event.VOLUME_VIBRATE :
			   seekEventEndsVolume.getProgress() + SEEK_BAR_OFFSET;
	}
}
