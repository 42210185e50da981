package app.pg.libcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.internal.measurement.z1_2;
import com.google.android.material.datepicker.k_2;

import app.pg.libcommon.R;

import callback.BackPressedCallback;

import fragment.SubscriptionFragment;

import h.i;

import i0.B_2;
import i0.H_2;
import i0.a_2;

public class ActivitySubscription extends i {

    public static void start(Activity _activity)
    {
        try
        {
            // Launches with request code 0. Any exception is only printed, so a failed launch
            // never reaches the caller.
            _activity.startActivityForResult(new Intent(_activity, ActivitySubscription.class), 0);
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
        w(toolbar);
        toolbar.setNavigationOnClickListener(new k_2(5, this));

        try
        {
            // The title is set inside try/catch so that a failure here leaves the default title
            // and does not stop onCreate.
            z1_2 actionBar = n();
            if(null != actionBar)
            {
                actionBar.F(getResources().getString(2131951760));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (savedInstanceState == null) {
            // Create the fragment only when the activity is created for the first time.
            // ie. not after orientation changes
            H_2 fm = o();

            // Begin a transaction that allows reordering; the fragment comes from the transaction's factory
            a_2 transaction = new a_2(fm);
            transaction.r = true;
            B_2 fragmentFactory = transaction.a;
            // These checks run before the fragment is created, so an unusable transaction throws
            // instead of adding a fragment.
            if (fragmentFactory == null) {
                throw new IllegalStateException("Creating a Fragment requires that this FragmentTransaction was built with FragmentManager.beginTransaction()");
            }
            if (transaction.b == null) {
                throw new IllegalStateException("The FragmentManager must be attached to itshost to create a Fragment");
            }

            // Add the fragment to the container
            transaction.f(R.id.container, fragmentFactory.a(SubscriptionFragment.class.getName()), null, 1);
            transaction.e(false);
        }

        // Back presses go to BackPressedCallback with case 0. ActivityWebView registers the same
        // class with case 1.
        j().a(this, new BackPressedCallback(this, 0));
    }

}
