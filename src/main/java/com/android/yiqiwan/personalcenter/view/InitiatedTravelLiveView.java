package com.android.yiqiwan.personalcenter.view;

import android.app.Activity;

/**
 * A page of InitiatedTravelActivity: my live plays ("直播", onlookers only). Rows open the
 * play's details with "type" 1, the same way as the trips' page.
 */
public class InitiatedTravelLiveView extends InitiatedTravelCallView {

	public InitiatedTravelLiveView(Activity activity) {
		// InitiatedTravelCallView does the work; these two numbers are all this page sets.
		super(activity, 1, 0);
	}
}
