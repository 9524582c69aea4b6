/*
 * Stand-in for the AdStir banner SDK's AdstirTerminate (an ad service, not rebuilt here):
 * there is no ad session to end.
 */
package com.ad_stir;

import android.content.Context;

public class AdstirTerminate {
	public static void init(Context context) {
	}
}
