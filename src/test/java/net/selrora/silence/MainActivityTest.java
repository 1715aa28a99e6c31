/*
 * Launches MainActivity with nothing stored and checks the screen, the preferences and the options
 * menu that the launch leaves behind.
 */
package net.selrora.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import net.selrora.silence.ads.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchesOnEmptyDatabaseWithNoEventsText() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView noEvents = (TextView) activity.findViewById(R.id.txtNoEventsExist_activityMain);
		assertEquals(View.VISIBLE, noEvents.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollViewEvents_activityMain).getVisibility());
		// The test never writes this key, so the launch itself stores preference defaults.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("forceRingerNotificationSplit"));
		// The default of true passed here means false can only come from a stored value.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MainActivity.PREF_REFRESH_EVENTS, true));
		Menu menu = new RoboMenu(activity);
		// A RoboMenu lets the activity's own menu creation run without an action bar.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Settings", menu.findItem(R.id.actionbar_preferences).getTitle().toString());
		assertEquals("About", menu.findItem(R.id.actionbar_about).getTitle().toString());
	}
}
