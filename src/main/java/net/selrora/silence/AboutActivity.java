package net.selrora.silence;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import net.selrora.silence.ads.R;

/**
 * The About screen opened from the main menu.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
