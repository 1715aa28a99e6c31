/*
 * Shows a dialog of up to four sound toggles and four system toggles, each group laid out as two
 * rows of boxes. The host activity takes part through two interfaces: when the view is being
 * created it is told first, so it can hand over the two toggle lists through the setters, and when
 * a box is tapped it is told again and reads the chosen id back with getSelectedToggle. Layout
 * lookup happens before population, because population needs the box fields.
 */
package net.selrora.silence;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

import net.selrora.silence.ads.R;
import net.selrora.silence.model.Toggle;

public class ToggleChooserDialogFragment extends SherlockDialogFragment {

	/**
	 * Root of the inflated layout; the box lookups in initViews search inside it.
	 */
	private View v;
	
	// Layout for chooser
	private TextView layoutSoundHeader;
	private LinearLayout layoutSoundRow1;
	private LinearLayout layoutSoundRow2;
	private TextView layoutSoundBox1;
	private TextView layoutSoundBox2;
	private TextView layoutSoundBox3;
	private TextView layoutSoundBox4;
	private TextView soundDivider;
	
	private TextView layoutSystemHeader;
	private LinearLayout layoutSystemRow1;
	private LinearLayout layoutSystemRow2;
	private TextView layoutSystemBox1;
	private TextView layoutSystemBox2;
	private TextView layoutSystemBox3;
	private TextView layoutSystemBox4;
	private TextView systemDivider;
	private TextView layoutCancelButton;
	
	// Number of boxes in each list
	private final int NUMBER_OF_SOUND_TOGGLES = 4;
	private final int NUMBER_OF_SYSTEM_TOGGLES = 4;
	
	// Toggles to display
	private ArrayList<Toggle> availableSoundToggles;
	private ArrayList<Toggle> availableSystemToggles;	
	
	// Handles passing control back to the dialog creator
	OnToggleChooserDialogInitializedListener toggleChooserInitializedListener;
	public interface OnToggleChooserDialogInitializedListener {
		
		public void onToggleChooserInitialized();
		
	}
	
	// Handles passing control back to the dialog creator
	OnToggleSelectedListener toggleSelectedListener;
	public interface OnToggleSelectedListener {
		
		public void onToggleChosen();
		
	}
	
	// Holds the id of the chosen toggle
	private int selectedToggle;
	
	// Empty constructor required for DialogFragment
	public ToggleChooserDialogFragment() {
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// Drops the title bar so the inflated layout fills the dialog; being cancelable lets the
		// back key close it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		return dialog;
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 
    	v = inflater.inflate(R.layout.dialog_choose_toggle, container, false);
        
    	// Runs before populateViews, giving the host its chance to set both toggle lists on this
    	// fragment.
    	toggleChooserInitializedListener.onToggleChooserInitialized();
    	
    	initViews();
    	populateViews();
    	
    	return v;
    	
    }
	
    private void initViews() {
    	
		layoutSoundHeader = (TextView)v.findViewById(R.id.toggleChooserSoundToggleHeader);
		layoutSoundRow1 = (LinearLayout)v.findViewById(R.id.toggleChooserSoundRow1);
		layoutSoundRow2 = (LinearLayout)v.findViewById(R.id.toggleChooserSoundRow2);
		layoutSoundBox1 = (TextView)v.findViewById(R.id.toggleChooserSoundBox1);
		layoutSoundBox2 = (TextView)v.findViewById(R.id.toggleChooserSoundBox2);
		layoutSoundBox3 = (TextView)v.findViewById(R.id.toggleChooserSoundBox3);
		layoutSoundBox4 = (TextView)v.findViewById(R.id.toggleChooserSoundBox4);
		layoutSystemHeader = (TextView)v.findViewById(R.id.toggleChooserSystemToggleHeader);
		layoutSystemRow1 = (LinearLayout)v.findViewById(R.id.toggleChooserSystemRow1);
		layoutSystemRow2 = (LinearLayout)v.findViewById(R.id.toggleChooserSystemRow2);
		layoutSystemBox1 = (TextView)v.findViewById(R.id.toggleChooserSystemBox1);
		layoutSystemBox2 = (TextView)v.findViewById(R.id.toggleChooserSystemBox2);
		layoutSystemBox3 = (TextView)v.findViewById(R.id.toggleChooserSystemBox3);
		layoutSystemBox4 = (TextView)v.findViewById(R.id.toggleChooserSystemBox4);
		soundDivider = (TextView)v.findViewById(R.id.sound_toggle_divider);
		systemDivider = (TextView)v.findViewById(R.id.system_toggle_divider);
		layoutCancelButton = (TextView)v.findViewById(R.id.toggleChooserCancelButton);
		
		// Cancel only dismisses; no listener is told.
		layoutCancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				dismiss();
				
			}
			
		});
		
    }
    
    /**
     * If the activity does not implement one of the interfaces, the matching listener field stays
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
        	toggleSelectedListener = (OnToggleSelectedListener)activity;
        } catch (ClassCastException e) {
        	// Do nothing
        }
        
        try {
        	toggleChooserInitializedListener = (OnToggleChooserDialogInitializedListener)activity;
        } catch (ClassCastException e) {
        	// Do nothing
        }
        
    }
    
    public void setAvailableSoundToggles(ArrayList<Toggle> availableSoundToggles) {
		
		this.availableSoundToggles = availableSoundToggles;
		
	}

	public void setAvailableSystemToggles(ArrayList<Toggle> availableSystemToggles) {
	
		this.availableSystemToggles = availableSystemToggles;
		
	}
	
	/**
	 * Shows each group only when its list is non-empty. Row two is shown, together with that
	 * group's divider, only for more than two toggles: with three sound toggles, both rows show
	 * and box four is hidden, while with two, row two and the divider are hidden. Each branch also
	 * sets the other group's divider, so a divider is still set when its own list is empty. If
	 * both lists are empty, neither divider is touched.
	 */
	private void populateViews() {
		
		//Populate the layout for the chooser accordingly 
		// sound
		if (availableSoundToggles.isEmpty()) {
			
			// Hide the layout
			layoutSoundHeader.setVisibility(View.GONE);
			layoutSoundRow1.setVisibility(View.GONE);
			layoutSoundRow2.setVisibility(View.GONE);
			
		}
		else {
			
			layoutSoundHeader.setVisibility(View.VISIBLE);
			layoutSoundRow1.setVisibility(View.VISIBLE);
			// Show the second row only if we have more than two items
			if ( availableSoundToggles.size() > 2 ){
				
				layoutSoundRow2.setVisibility(View.VISIBLE);
				soundDivider.setVisibility(View.VISIBLE);
				
			} else {
				
				layoutSoundRow2.setVisibility(View.GONE);
				soundDivider.setVisibility(View.GONE);
				
			}
			
			// Show/hide the divider
			if ( availableSystemToggles.size() > 2 ){
				
				systemDivider.setVisibility(View.VISIBLE);
				
			} else {
				
				systemDivider.setVisibility(View.GONE);
				
			}
			
			for ( int i = 0; i < NUMBER_OF_SOUND_TOGGLES; i++ ){
				
				TextView currentBox = getSoundBoxForPosition(i);
				// A final copy of the index, so the click listener made in this pass looks up this
				// box's own toggle.
				final int currentPos = i;
				
				if ( i < availableSoundToggles.size() ){
					
					currentBox.setText(availableSoundToggles.get(i).getName());
					// Puts the toggle's icon resource above its name; the zeros leave the other
					// sides without a drawable.
					currentBox.setCompoundDrawablesWithIntrinsicBounds(0, availableSoundToggles.get(i).getResId(), 0, 0);
					
					currentBox.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {

							// The id is stored first because the host, once told, reads it back
							// through getSelectedToggle.
							selectedToggle = availableSoundToggles.get(currentPos).getId();
							toggleSelectedListener.onToggleChosen();
							
						}
						
					});
					
				} else {
					
					// Boxes past the end of the list are hidden, so a list of one shows only box
					// one.
					currentBox.setVisibility(View.GONE);
					
				}
				
			}
		}
		
		// system
		if (availableSystemToggles.isEmpty()) {
			
			// Hide the layout
			layoutSystemHeader.setVisibility(View.GONE);
			layoutSystemRow1.setVisibility(View.GONE);
			layoutSystemRow2.setVisibility(View.GONE);
			
		}
		else {
			
			layoutSystemHeader.setVisibility(View.VISIBLE);
			layoutSystemRow1.setVisibility(View.VISIBLE);
			// Show the second row only if we have more than two items
			if ( availableSystemToggles.size() > 2 ){
				
				layoutSystemRow2.setVisibility(View.VISIBLE);
				systemDivider.setVisibility(View.VISIBLE);
				
			} else {
				
				layoutSystemRow2.setVisibility(View.GONE);
				systemDivider.setVisibility(View.GONE);
				
			}
			
			// Show/hide the divider
			if ( availableSoundToggles.size() > 2 ){
				
				soundDivider.setVisibility(View.VISIBLE);
				
			} else {
				
				soundDivider.setVisibility(View.GONE);
				
			}
			
			// Same filling as the sound loop, using the system boxes and list.
			for ( int i = 0; i < NUMBER_OF_SYSTEM_TOGGLES; i++ ){
				
				TextView currentBox = getSystemBoxForPosition(i);
				final int currentPos = i;
				
				if ( i < availableSystemToggles.size() ){
					
					currentBox.setText(availableSystemToggles.get(i).getName());
					currentBox.setCompoundDrawablesWithIntrinsicBounds(0, availableSystemToggles.get(i).getResId(), 0, 0);
					
					currentBox.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {

							selectedToggle = availableSystemToggles.get(currentPos).getId();
							toggleSelectedListener.onToggleChosen();
							
						}
						
					});
					
				} else {
					
					currentBox.setVisibility(View.GONE);
					
				}
				
			}
		}	
		
	}
	
	/**
	 * Maps positions 0 to 3 to boxes one to four; any other position gives null.
	 */
	private TextView getSoundBoxForPosition(int pos) {
		
		TextView myBox = null;
		
		switch ( pos ) {
		
			case 0:
				myBox = layoutSoundBox1;
				break;
		
			case 1:
				myBox = layoutSoundBox2;
				break;
				
			case 2:
				myBox = layoutSoundBox3;
				break;
				
			case 3:
				myBox = layoutSoundBox4;
				
		}
		
		return myBox;
		
	}
	
	private TextView getSystemBoxForPosition(int pos) {
	
		TextView myBox = null;
		
		switch ( pos ) {
		
			case 0:
				myBox = layoutSystemBox1;
				break;
		
			case 1:
				myBox = layoutSystemBox2;
				break;
				
			case 2:
				myBox = layoutSystemBox3;
				break;
				
			case 3:
				myBox = layoutSystemBox4;
				
		}
		
		return myBox;
		
	}
	
	/**
	 * Read by the host from its onToggleChosen callback.
	 */
	public int getSelectedToggle() {
		
		return selectedToggle;
		
	}
	
}
