/*
 * Hosts one of two screens under a toolbar: the role extra picks the subscription fragment for
 * role 1 and the backup and restore fragment for any other value, with 2 as the default, and the
 * title extra becomes the activity title. launch opens either role with a caller's title, while
 * start always opens backup and restore for a result. onCreate routes the toolbar's navigation
 * arrow and the options-menu home item through the back dispatcher, so every way out takes the
 * same path as system back.
 */
package app.pg.stagemetronome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.BackupRestoreFragment;
import unnamed.NavigationClickListener;

/**
 * ActivityMultiRolePopup - To show a screen in a popup: role 1 = subscription, role 2 = backup
 * and restore
 */

public class ActivityMultiRolePopup extends AppCompatActivity {
	/**
	 * Opens the screen of the given role under the given title.
	 */
	public static void launch(Activity activity, int role, String title) {
		// The role and title travel as extras that onCreate reads back under the same key strings,
		// so the keys here and there must stay identical.
		Intent intent = new Intent(activity, ActivityMultiRolePopup.class);
		intent.putExtra("ActivityMultiRolePopup.Role", role);
		intent.putExtra("ActivityMultiRolePopup.Title", title);
		activity.startActivity(intent);
	}

	/**
	 * Uses request code 0, so the caller gets the result in onActivityResult with that code.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ActivityMultiRolePopup.class);
		// Fixes role 2 and the backup title resource, so callers need no knowledge of the role
		// numbers.
		intent.putExtra("ActivityMultiRolePopup.Role", 2);
		intent.putExtra("ActivityMultiRolePopup.Title", activity.getString(R.string.frag_backup_restore_title));
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Declared final, so subclasses cannot reorder the toolbar, title and fragment setup below.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_role_popup);
		
		// get a reference to the toolbar (custom)
		Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);

		// handle navigation clicks and make it the action bar
		myToolbar.setNavigationOnClickListener(new NavigationClickListener(1, this));
		setSupportActionBar(myToolbar);
		// The title comes only from the intent, and both launch and start always put one there.
		setTitle(getIntent().getStringExtra("ActivityMultiRolePopup.Title"));
		
		// only do this if we aren't being re-initialized after e.g. device rotate
		if (savedInstanceState != null) {
			// After recreation the container's fragment comes back from saved state, so creating
			// another here would replace the restored one.
			return;
		}

		// make sure we have a view where to put our fragments
		if (findViewById(R.id.fragment_container_view) == null) {
			// Without the container there is nowhere to place a fragment, so the popup shows only
			// its toolbar.
			return;
		}
		
		// Show the subscription or the backup/restore screen
		Fragment fragment = (1 == getIntent().getIntExtra("ActivityMultiRolePopup.Role", 2))
				? new SubscriptionFragment() : new BackupRestoreFragment();

	        // put it into the container using a fragment transaction (replace operation)
	        FragmentManager fm = getSupportFragmentManager();
	        // Tagged with the fragment class name so it can be looked up again by tag.
	        // commit() does not allow state loss, so this must run before state is saved.
	        fm.beginTransaction().replace(R.id.fragment_container_view, fragment, fragment.getClass().getName()).commit();
	}
	
	/**
	 * The toolbar is the support action bar, so its home arrow can also arrive here as a menu item
	 * with id android.R.id.home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // if we tapped the home button then go back
        if (android.R.id.home == item.getItemId()) {
            // Sends the home arrow through the back dispatcher so registered back callbacks run
            // just as for system back.
            getOnBackPressedDispatcher().onBackPressed();
            // Returning true marks the item as consumed, so the superclass does not handle it as
            // well.
            return true;
        }

        // otherwise do the normal handling
        return super.onOptionsItemSelected(item);
    }
}
