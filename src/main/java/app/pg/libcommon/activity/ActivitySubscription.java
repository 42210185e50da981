/*
 * Opens a screen that hosts a SubscriptionFragment. start() launches the activity for a result
 * with request code 0. onCreate() sets the layout, installs the toolbar as the action bar, sets
 * its title from a string resource and adds the fragment to the container. The toolbar's
 * navigation click and the back dispatcher each get a handler object built with this activity.
 */
package app.pg.libcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pg.libcommon.R;

import callback.BackPressedCallback;

import app.pg.stagemetronome.SubscriptionFragment;

import unnamed.NavigationClickListener;

public class ActivitySubscription extends AppCompatActivity {

    public static void start(Activity activity)
    {
        try
        {
            // Any failure to launch is caught and only printed, so the caller gets no error
            // signal.
            activity.startActivityForResult(new Intent(activity, ActivitySubscription.class), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492895);

        Toolbar toolbar = (Toolbar)findViewById(R.id.id_toolbar);
        // This must run before getSupportActionBar() below, which reads the bar installed here.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(1, this));

        try
        {
            ActionBar actionBar = getSupportActionBar();
            if(null != actionBar)
            {
                actionBar.setTitle(getResources().getString(2131951760));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (savedInstanceState == null) {
            // Create the fragment only when the activity is created for the first time.
            // ie. not after orientation changes
            // Add the fragment to the container, in a transaction that allows reordering
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .add(R.id.container, SubscriptionFragment.class, null).commit();
        }

        // The callback is registered with this activity as its lifecycle owner, so the dispatcher
        // drops it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 0));
    }

}
