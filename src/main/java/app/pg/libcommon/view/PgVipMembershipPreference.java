/*
 * Shows a preference row for VIP membership with a title, a summary and either an unlock or a
 * manage button. Each bind looks up the row's views, gives both buttons click listeners that carry
 * this preference and a button index, then calls refreshVipState. refreshVipState asks
 * BillingManager whether the user is VIP and sets the texts and button visibility to match. Before
 * the first bind all view fields are null, so refreshVipState then changes nothing.
 */
package app.pg.libcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.pg.stagemetronome.R;

import billing.BillingManager;

import unnamed.VipMembershipClickListener;

/**
 * PgVipMembershipPreference: Preference to handle VIP membership
 */

public class PgVipMembershipPreference extends Preference {
	/**
	 * These fields are null until the first bind and are reassigned on every bind, so they point
	 * at the views of the latest bound row.
	 */
	public TextView txtTitle = null;
	public TextView txtSummary = null;
	public Button btnUnlock = null;
	public Button btnManage = null;

	public PgVipMembershipPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The layout should contain the four ids looked up at bind time; a missing id leaves its
		// field null, and every later use checks for null.
		setLayoutResource(R.layout.pg_preference_vip_membership);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		txtTitle = (TextView)holder.findViewById(R.id.txtVipMembershipTitle);
		txtSummary = (TextView)holder.findViewById(R.id.txtVipMembershipSummary);
		btnUnlock = (Button)holder.findViewById(R.id.btnUnlockVipMembership);
		btnManage = (Button)holder.findViewById(R.id.btnManageVipMembership);
		
		// Handle clicks
		if (null != btnUnlock) {
			// The second argument tells the buttons apart: 0 for unlock here, 1 for manage below.
			btnUnlock.setOnClickListener(new VipMembershipClickListener(this, 0));
		}

		if (null != btnManage) {
			btnManage.setOnClickListener(new VipMembershipClickListener(this, 1));
		}

		// Update the VIP state
		refreshVipState();
	}

	// Refresh the VIP state
	public void refreshVipState() {
		// Detect
		boolean bVip = BillingManager.getInstance(getContext()).isVip();
		// In either branch exactly one of the two buttons ends up visible.
		if (bVip) {
			if (null != txtTitle) {
				txtTitle.setText(R.string.str_you_are_vip);
			}
			if (null != txtSummary) {
				txtSummary.setText(R.string.manage_vip_membership_summary);
			}
			if (null != btnUnlock) {
				btnUnlock.setVisibility(View.GONE);
			}
			if (null != btnManage) {
				btnManage.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (null != txtTitle) {
				txtTitle.setText(R.string.str_upgrade_to_vip);
			}
			if (null != txtSummary) {
				txtSummary.setText(R.string.try_vip_membership_summary);
			}
			if (null != btnUnlock) {
				btnUnlock.setVisibility(View.VISIBLE);
			}
			if (null != btnManage) {
				btnManage.setVisibility(View.GONE);
			}
		}

	}
}
