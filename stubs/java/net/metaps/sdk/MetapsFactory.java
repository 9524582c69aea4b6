/*
 * Stand-in for the Metaps offer-wall SDK's MetapsFactory (an ad service, not rebuilt here).
 * It keeps the receiver it is given and reaches no server, so it delivers no rewards by itself;
 * the offer list is a plain web page intent.
 */
package net.metaps.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MetapsFactory {
	private static Receiver receiver;

	public static void startReward(Activity activity, Receiver appReceiver, String userId,
			String scenario, boolean useOfferWall, long timeout) {
		receiver = appReceiver;
	}

	/** No offer results are waiting: the stand-in has no server to ask. */
	public static int confirmOfferResultAll() {
		return receiver == null ? -1 : 0;
	}

	public static Intent getIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://offers.example/"));
	}
}
