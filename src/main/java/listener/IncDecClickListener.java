/*
 * Gives each button of a PgIncDecPreference its own listener: role 1 adds one to the preference's
 * current value and any other role subtracts one, and the result always goes through setValue.
 */
package listener;

import android.view.View;

import app.pg.libcommon.view.PgIncDecPreference;

/**
 * IncDecClickListener - handles the decrement and increment buttons of a PgIncDecPreference
 */

public class IncDecClickListener implements View.OnClickListener {
	// 0 = decrement, 1 = increment
	private final PgIncDecPreference preference;
	private final int role;

	public IncDecClickListener(PgIncDecPreference preference, int role) {
		this.preference = preference;
		this.role = role;
	}

	@Override
	public void onClick(View v) {
		// setValue clamps to the preference's bounds
		preference.setValue(preference.value + (1 == role ? 1 : -1));
	}
}
