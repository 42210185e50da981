/*
 * Every click opens the subscription screen, started from the preference's context, so that
 * context must be an Activity or the cast fails.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.preference.Preference;

import app.pg.libcommon.activity.ActivitySubscription;

/**
 * VipMembershipClickListener - handles the unlock (0) and manage (1) buttons of a VIP membership
 * preference; both open the subscription screen
 */

public class VipMembershipClickListener implements View.OnClickListener {
	private final Preference preference;

	public VipMembershipClickListener(Preference preference, int role) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		// the preference's context is the activity that shows it
		ActivitySubscription.start((Activity) preference.getContext());
	}
}
