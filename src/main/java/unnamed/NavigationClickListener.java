/*
 * Routes toolbar navigation taps by role: role 1 hands the tap to the activity's back dispatcher,
 * and any other role does nothing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * NavigationClickListener - handles a toolbar's navigation clicks for an activity
 */

public class NavigationClickListener implements View.OnClickListener {
	// 1 = back arrow
	private final int role;
	private final AppCompatActivity activity;

	public NavigationClickListener(int role, AppCompatActivity activity) {
		this.role = role;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (1 == role) {
			// go back as for system back, so registered back callbacks run
			activity.getOnBackPressedDispatcher().onBackPressed();
		}
	}
}
