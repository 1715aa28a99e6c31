/*
 * Covers the two options-menu items and the ad views. The settings screen writes its checkbox to
 * the default preferences and closes on Home. The About screen inflates its layout. The ads on the
 * main and edit screens are visible until a package named by R.string.silence_unlocker_package is
 * installed, and hidden after that.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.selrora.silence.ads.R;

@RunWith(RobolectricTestRunner.class)
public class MenuAndAdsTest {

	@Test
	public void settingsItemOpensSplitCheckboxStoredInDefaultPreferences() {
		MainActivity main = launchMain().get();
		// Under Robolectric the click only records the started intent, which
		// getNextStartedActivity returns below.
		assertTrue(shadowOf(main).clickMenuItem(R.id.actionbar_preferences));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
		CheckBoxPreference split = (CheckBoxPreference) settings.findPreference("forceRingerNotificationSplit");
		assertEquals(false, split.isChecked());
		// Clicks the first list item, which is expected to be the split checkbox, and the click
		// stores true in the default preferences.
		settings.getListView().performItemClick(null, 0, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("forceRingerNotificationSplit", false));
		// Home finishes the settings screen rather than opening another one.
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutItemOpensAboutScreen() {
		MainActivity main = launchMain().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.actionbar_about));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// One child under the content view shows that the layout was set.
		assertEquals(1, ((ViewGroup) about.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void adsShowUntilUnlockerIsInstalled() {
		ActivityController<MainActivity> main = launchMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.ad_activityMain).getVisibility());
		// Ads show on both screens while no unlocker package is installed.
		assertEquals(View.VISIBLE, openEditor(false).findViewById(R.id.ad_activityEdit).getVisibility());

		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = main.get().getString(R.string.silence_unlocker_package);
		shadowOf(main.get().getPackageManager()).installPackage(unlocker);
		// Main checks again on resume, and an editor opened afterwards hides its ad as well.
		main.pause().resume();
		assertEquals(View.GONE, main.get().findViewById(R.id.ad_activityMain).getVisibility());
		assertEquals(View.GONE, openEditor(false).findViewById(R.id.ad_activityEdit).getVisibility());
	}
}
