package net.selrora.silence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Robolectric keeps the Intent object a PendingIntent was made from, so changing that object
 * afterwards changes the PendingIntent too. The system keeps a copy; so does this shadow, which
 * robolectric.properties installs for every test.
 */
@Implements(PendingIntent.class)
public class CopyingPendingIntentShadow extends ShadowPendingIntent {

	@Implementation
	protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
	}
}
