/*
 * Shows the app's settings screen, built from the preferences XML resource, with an action-bar
 * home button that closes it.
 */
package net.selrora.silence;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import net.selrora.silence.ads.R;

public class PreferenceActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(R.drawable.icon_settings);
		
		addPreferencesFromResource(R.xml.preferences);
		
	}
	
	// On options item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retValue = true;
		
		switch (item.getItemId()) {
			
			// The home (up) button just finishes this activity, returning to whatever screen
			// opened it; every other item goes to the superclass.
			case android.R.id.home:
				this.finish();
				
				break;
				
			default:
				retValue = super.onOptionsItemSelected(item);
				
		}

		return retValue;		
		
	}
	
}
