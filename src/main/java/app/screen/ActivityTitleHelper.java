/*
 * Sets the title on the activity's support action bar, then logs a screen view under that same
 * title and the given class name; the activity must be an AppCompatActivity that already has an
 * action bar.
 */
package app.screen;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import analytics.AnalyticsHelper;

/**
 * Sets the action-bar title of a screen and reports the screen view.
 */
public abstract class ActivityTitleHelper
{
    public static void setTitle(Activity activity, String title, String screenClassName) {
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        AnalyticsHelper.logScreenView(activity, title, screenClassName);
    }
}
