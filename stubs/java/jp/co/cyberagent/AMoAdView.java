/*
 * Stand-in for the AMoAd banner SDK's AMoAdView (an ad service, not rebuilt here):
 * an empty view that shows no ad.
 */
package jp.co.cyberagent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMoAdView extends View {
	private String sid;

	public AMoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void requestFreshAd() {
	}
}
