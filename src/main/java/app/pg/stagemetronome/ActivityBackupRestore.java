package app.pg.stagemetronome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import unnamed.BackStackRecord;
import unnamed.BaseActivity;
import unnamed.BackupRestoreFragment;
import unnamed.FragmentManager;
import unnamed.NavigationClickListener;

/**
 * ActivityBackupRestore - To handle backup and restore
 */

public class ActivityBackupRestore extends BaseActivity {
	/**
	 * Uses request code 0, so the caller gets the result in onActivityResult with that code.
	 */
	public static void start(Activity a) {
		Intent i = new Intent(a, ActivityBackupRestore.class);
		i.putExtra("ActivityBackupRestore.Role", 1);
		a.startActivityForResult(i, 0);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_role_popup);
		
		// get a reference to the toolbar (custom)
		Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);

		// handle navigation clicks and make it the action bar
		myToolbar.setNavigationOnClickListener(new NavigationClickListener(1, this));
		setSupportActionBar(myToolbar);
		
		// only do this if we aren't being re-initialized after e.g. device rotate
		if (savedInstanceState != null) {
			// After recreation the container's fragment comes back from saved state, so creating
			// another here would replace the restored one.
			return;
		}

		// make sure we have a view where to put our fragments
		if (findViewById(R.id.fragment_container_view) == null) {
			return;
		}
		
		// Show the backup/restore screen
		if (1 == getIntent().getIntExtra("ActivityBackupRestore.Role", 1)) {
			BackupRestoreFragment btf = new BackupRestoreFragment();
			
	        // put it into the container using a fragment transaction (2 = replace operation)
	        FragmentManager fm = getSupportFragmentManager();
	        BackStackRecord ft = new BackStackRecord(fm);
	        // Tagged with the fragment class name so it can be looked up again by tag.
	        ft.doAddOp(R.id.fragment_container_view, btf, BackupRestoreFragment.class.getName(), 2);
	        // False does not allow state loss, as with commit(), so this must run before state is
	        // saved.
	        ft.commitInternal(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // if we tapped the home button then go back
        if (android.R.id.home == item.getItemId()) {
            // Sends the home arrow through the back dispatcher so registered back callbacks run
            // just as for system back.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        // otherwise do the normal handling
        return super.onOptionsItemSelected(item);
    }
}
