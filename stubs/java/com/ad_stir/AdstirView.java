/*
 * Stand-in for the AdStir banner SDK's AdstirView (an ad service, not rebuilt here):
 * an empty view that shows no ad.
 */
package com.ad_stir;

import android.content.Context;
import android.view.View;

public class AdstirView extends View {
	public AdstirView(Context context, String mediaId, int spot) {
		super(context);
	}
}
