/*
 * Registers the calendar provider class under CalendarContract.AUTHORITY, then runs MainActivity
 * through Robolectric's full create-start-resume setup. The decor view is walked twice: once to
 * print the title and each shown non-empty text, then once to measure, lay out and draw it at a
 * fixed 480 by 800 pixels. The drawing is written to a PNG file. The provider has to be registered
 * first, because the activity is built and set up afterwards against it.
 */
package net.selrora.silence;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calendar.CalendarProviderStandIn;

/**
 * The start example, not a test: registers the calendar provider stand-in, launches MainActivity
 * under Robolectric, prints the texts the screen shows and saves it as target/main-screen.png.
 * Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Registered before buildActivity, so any calendar query made while setup() runs the
		// lifecycle finds a provider for this authority.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		View screen = activity.getWindow().getDecorView();
		System.out.println("Main screen, title: " + activity.getTitle());
		printTexts(screen);

		// EXACTLY specs force a 480 by 800 size whatever the layout asks for, and layout() must
		// follow measure() so that draw() paints views with real bounds rather than zero sizes.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root under Maven, so
		// the target directory has to exist already.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/main-screen.png");
	}

	/**
	 * Walks the tree depth-first in child order. isShown() is false when the view or any ancestor
	 * is hidden, so returning early skips a hidden group's whole subtree.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
