/*
 * Hosts the metronome screen: it binds to MetronomeService, copies the current song from
 * SetListManager into the MetronomeController singleton, routes the bottom bar and the navigation
 * rail through one shared selection handler, and gates ads and an update dialog. Song data goes
 * into the engine through startEngine, pushSongToEngine and applySongToEngine. It flows back from
 * the engine into the song only when the service connects while the engine is already running.
 * onStart loads the set list and starts and binds the service. onStop unbinds, stops the service
 * and resets elapsed time only if the engine is idle, then saves the set list. The fragment
 * reference is static so refreshMetronomeFragment works without an instance, and flashBackground
 * shares the flashing view and handler with its reset runnable.
 */
package app.pg.stagemetronome;

import app.session.SetListManager;
import app.session.Song;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;

import pg.app.libmetronomeengine.MetronomeController;
import ads.AdManager;
import ads.InterstitialAds;
import billing.BillingManager;
import app.toast.ToastHelper;

public class ActivityMain extends AppCompatActivity {

    // Remote Config
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Cached copy of the flash-with-beat preference, refreshed by loadFlashingSetting;
     * flashBackground reads this field rather than the settings on every call.
     */
    private boolean flashingEnabled = false;
    /**
     * Time of the previous back press in milliseconds. Zero means no press yet, so the first press
     * always falls outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;


    private AdManager bannerAds = null;
    private LinearLayout flashingBackground = null;
    /**
     * Bound to the thread that builds the activity; it posts the 50 ms background reset, and
     * onStop removes any pending reset.
     */
    private final Handler handler = new Handler();


    private NavController navController = null;
    private BottomNavigationView bottomNav = null;
    private NavigationRailView navRail = null;

    /**
     * Set when the binding connects and cleared on disconnect, or in onStop when the engine is
     * idle; engine methods null-check it because they can run before binding completes.
     */
    private MetronomeService metronomeService = null;

    /**
     * Static, so it is shared by every instance of this activity and is reachable from
     * refreshMetronomeFragment; assigned through setMetronomeFragment.
     */
    private static RefreshableFragment metronomeFragment;

    /**
     * The same connection object is passed to bindService in onStart and unbindService in onStop,
     * which lets unbinding match the earlier bind.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            // The cast holds only if MetronomeService returns its own MetronomeBinder from
            // binding.
            final MetronomeService.MetronomeBinder binder = (MetronomeService.MetronomeBinder) iBinder;
            metronomeService = binder.getService();

            // Give the service a reference back to this activity
            if (metronomeService != null) {
                ((SmApplication) getApplication()).setMetronomeService(metronomeService);
                // Registers this activity with the service and also stores the service on the
                // application object for code that has no activity reference.
                metronomeService.setMainActivity(ActivityMain.this);

                // When the engine is already playing, for example after the activity was stopped
                // while the service kept running, the engine is treated as the source of truth and
                // its values overwrite the current song.
                if(MetronomeController.getInstance().isRunning()) {
                    // Get the current song from the list
                    final Song song = SetListManager.getInstance().getCurrentSongValue();
                    // Update the current song from the running engine
                    song.setMeter(MetronomeController.getInstance().getBeatsPerMeasure());
                    song.setBeatLength(MetronomeController.getInstance().getBeatLength());
                    song.setPattern(MetronomeController.getInstance().getBeatPattern());
                    song.setTempo(MetronomeController.getInstance().getTempoBpm());
                    song.setAccents(MetronomeController.getInstance().getAccentBeats());
                }

                // Refreshes only after the song sync above, so the fragment shows the values the
                // engine is actually using; isAdded skips a fragment that is not attached.
                if(metronomeFragment !=null && metronomeFragment.isAdded()){
                    metronomeFragment.refreshContent();
                }

                //Apply current settings from shared preferences
                final boolean muteState= !FragSettings.isPlaySound(ActivityMain.this);
                // Sound settings are reapplied on every connect; muted is the inverse of the
                // play-sound preference.
                MetronomeController.getInstance().setMuted(muteState);
                MetronomeController.getInstance().setVolumeLevel(FragSettings.getVolume(ActivityMain.this));
                MetronomeController.getInstance().setPlayingAccentBeatsEnabled(FragSettings.isPlayAccentBeats(ActivityMain.this));
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            //Remove reference in Service to mainActivity
            if (metronomeService != null) {
                // Clears the back-reference so the service stops calling into this activity once
                // the connection is lost.
                metronomeService.setMainActivity(null);
                metronomeService = null;
            }
        }
    };


    //****************************************************************************************************************

    private boolean isAdEligible(){
        // Returns true once the app has been installed for more than a day, comparing times in
        // whole seconds.
        final long currentTimeInSeconds = System.currentTimeMillis()/1000;
        long timeInstalledInSeconds = 0 ;

        try {
            // If this lookup throws, timeInstalledInSeconds stays 0, so the age equals the current
            // epoch seconds and the method returns true.
            long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0 ).firstInstallTime;
            timeInstalledInSeconds = firstInstallTime/1000;
        }catch (final Exception e)
        {
            Log.d("########## ActivityMain" , "ShowAdvertisementIfEligible() - Exception: ");
            e.printStackTrace();
        }

        final long appAgeInSeconds=(currentTimeInSeconds - timeInstalledInSeconds);

        // 86400 seconds is 24 hours. For example, an install 10 hours ago gives 36000, which is
        // not greater than 86400, so the result is false.
        return  (appAgeInSeconds >  86400);
    }

    /**
     * Runs from the Remote Config fetch callback whether or not the fetch succeeded, so it reads
     * either freshly activated values or the XML defaults set in onCreate.
     */
    private void checkForAppUpdate() {

        try {
            //Get the build version of the installed app
            final long currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            //Get the last available version on play store from RemoteConfig
            final long latestVersionCode = remoteConfig.getLong("app_version_available");

            //Get the last supported version on play store from RemoteConfig
            final long lastSupportedVersionCode = remoteConfig.getLong("app_version_last_supported");

            // The dialog appears only when a newer build is listed. Example: installed 40,
            // available 42, last supported 41 makes the update mandatory; with last supported 38
            // it is optional.
            if (latestVersionCode > currentVersionCode) {
                //The latest version on Play store is greater than current installed version of the app.
                // Determine if the update is mandatory or optional then show dialog with respective options
                final boolean isUpdateMandatory = (currentVersionCode < lastSupportedVersionCode);


                // A plain Dialog with a custom layout; the four views below must exist in that
                // layout, otherwise the exception is caught at the end and no dialog is shown.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_app_updatet);

                final Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancelExit);
                final Button updateButton = (Button) dialog.findViewById(R.id.dialogButtonUpdate);

                final TextView headingTextView = ((TextView) dialog.findViewById(R.id.txtAppUpdateHeading));
                final TextView messageTextView = ((TextView) dialog.findViewById(R.id.txtAppUpdateMessage));

                // A mandatory update relabels the cancel button as exit and makes the dialog
                // non-cancelable, so back presses and outside touches cannot dismiss it.
                if (isUpdateMandatory) {
                    headingTextView.setText(getResources().getString(R.string.str_app_update_dialog_update_required_heading));
                    messageTextView.setText(getResources().getString(R.string.str_app_update_dialog_update_required_message));
                    cancelButton.setText(getResources().getString(R.string.str_app_update_dialog_btn_exit_app));

                    //Cannot be dismissed
                    dialog.setCancelable(false);
                } else {
                    headingTextView.setText(getResources().getString(R.string.str_app_update_dialog_title));
                    messageTextView.setText(getResources().getString(R.string.str_app_update_dialog_update_available_message));
                    cancelButton.setText(getResources().getString(R.string.str_app_update_dialog_btn_dont_update));

                    //Can be dismissed
                    dialog.setCancelable(true);
                }

                // Captured by the cancel listener, which decides between ending the process and
                // dismissing the dialog.
                final boolean exitAppOnCancel = isUpdateMandatory;

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the mandatory case the whole process ends; in the optional case only
                        // the dialog closes and the app continues.
                        if (exitAppOnCancel)
                            System.exit(0);
                        else
                            dialog.dismiss();
                    }
                });

                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store URL without dismissing the dialog, so a mandatory dialog
                        // is still there when the user returns.
                        CommonActionManager.openUrl(ActivityMain.this, getResources().getString(R.string.str_update_this_app_heading)
                                , getResources().getString(R.string.app_store_url_play_store));
                    }
                });

                dialog.show();
            }

        } catch (final Exception e) {
            // Any failure, from the package lookup or from the view lookups, is only logged, and
            // the user sees no dialog.
            Log.d("########## ActivityMain" , "PerformAppUpdateCheck() - Exception: ");
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity only when two back presses arrive within 2000 ms; a single press shows
     * a hint toast instead.
     */
    private void exitOnDoubleBack(){
        long currentTime = System.currentTimeMillis();

        // Example: a first press at t=10000 gives 0+2000 > 10000, which is false, so the toast is
        // shown. A second press at t=11500 gives 12000 > 11500, which finishes the activity.
        if(lastBackPressTime+2000 > currentTime) {
            ToastHelper.getInstance().cancel(ActivityMain.this);
            finish();
        }
        else{
            ToastHelper.getInstance().show(ActivityMain.this,"Tap BACK button again to exit");
        }
        // Updated on every press, so each press opens a fresh 2000 ms window measured from that
        // press.
        lastBackPressTime = currentTime;
    }

    //*********************************************************************************************************************

    private boolean handleNavigationSelection(final MenuItem item) {

        // Returning true marks the item as selected in the bar or rail, and returning false leaves
        // the old selection in place.
        if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == item.getItemId())
            return true; // don't navigate again to current destination - (returning true will highlight the clicked item in nav.bar/rail ui)

        // Leaving for song management while the current song has unsaved edits either asks the
        // user through a save dialog or saves automatically, depending on the auto-save setting.
        if(R.id.navigation_song_management == item.getItemId()){
            if(SetListManager.getInstance().isCurrentSongChanged()){
                if (!FragSettings.isAutoSaveChanges(getBaseContext())) {
                    // Returns false so the selection does not change while the save dialog is
                    // open.
                    AppDialogFragment.showDialog(getSupportFragmentManager(), AppDialogFragment.SaveSong,"dialog_song_save");
                    return false; // don't navigate yet
                } else {
                    // Song Modified and Auto Save Enabled so save first then navigate
                    saveSong(SetListManager.getInstance().getCurrentSongValue().getTitle());
                }
            }
        }

        // Reset the flashing background before navigating
        resetBackgroundRunnable.run();

        // NavigationUI navigates to the destination whose id matches the menu item id, so menu ids
        // and navigation graph ids must correspond.
        boolean navStatus = NavigationUI.onNavDestinationSelected(item, navController);

        // Keep both navigation views in sync with the selected item
        if (bottomNav.getSelectedItemId() != item.getItemId()) {
            // Setting the selection on the other view fires its listener and re-enters this
            // method; after a successful navigation that call returns early at the
            // current-destination check.
            bottomNav.setSelectedItemId(item.getItemId());
        }
        if (navRail.getSelectedItemId() != item.getItemId()) {
            navRail.setSelectedItemId(item.getItemId());
        }

        return navStatus;
    }


    /**
     * Re-read whenever a fragment registers or the activity is created, so a changed preference
     * takes effect on the next registration.
     */
    public void loadFlashingSetting(){
        this.flashingEnabled = FragSettings.isFlashScreenWithBeat(this);
    }

    /**
     * Acts only when updateCurrentSong reports a change. A running engine is restarted so it picks
     * up the new song, and an idle engine just receives the new parameters.
     */
    public void applySongToEngine() {

        //Update Current Song from Available Songs
        boolean currentSongUpdated = SetListManager.getInstance().updateCurrentSong();

        //Refresh the Engine
        if (currentSongUpdated)
        {
            if (MetronomeController.getInstance().isRunning()){
                // The stop must come first because startEngine does nothing while the engine is
                // running.
                stopEngine();
                startEngine();
            }
            else {
                //Use a new song
                final Song song = SetListManager.getInstance().getCurrentSongValue();
                MetronomeController.getInstance().setBeatsPerMeasure(song.getMeter());
                MetronomeController.getInstance().setBeatLength(song.getBeatLength());
                MetronomeController.getInstance().setTempoBpm(song.getTempo());
                MetronomeController.getInstance().setBeatPattern(song.getPattern());
                MetronomeController.getInstance().setAccentBeats(song.getAccents());
            }
        }

    }

    /**
     * The title is trimmed before the song replaces its stored entry in the set list; newSongTitle
     * must not be null. The engine and fragment are then updated.
     */
    public void saveSong(final String newSongTitle) {

        // Set title, save changes, update engine
        final Song song = SetListManager.getInstance().getCurrentSongValue();
        song.setTitle(newSongTitle.trim());
        SetListManager.getInstance().replaceSong(song);

        applySongToEngine();

        ToastHelper.getInstance().show(this, "Song saved.");

        //Refresh the metronome fragment
        refreshMetronomeFragment();
    }

    /**
     * true allows rotation in all four sensor orientations; false hands orientation back to the
     * system default.
     */
    void setAutoScreenRotation(final boolean autoRotate) {
       setRequestedOrientation( autoRotate ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    /**
     * Also reloads the flashing preference so changes made in settings apply when the metronome
     * fragment comes back.
     */
    public void setMetronomeFragment(final RefreshableFragment frag){
        metronomeFragment = frag;
        loadFlashingSetting();
    }


    // Helper to share current song details
    public void shareCurrentSong() {
        // Get the name of the current song
        final Song song = SetListManager.getInstance().getCurrentSongValue();
        // The title is read through getCurrentSong(), while the other shared fields come from
        // getCurrentSongValue().
        final String songTitle = SetListManager.getInstance().getCurrentSong().getTitle();

        // Prepare the text to be shared
        final String textToShare = "Song: " + songTitle +
                "\n  Tempo: " + song.getTempo() + " BPM" +
                "\n  Meter: " + song.getMeter() +"/" + song.getBeatLength() +
                "\n  Pattern: " + song.patternToString()+
                "\n  Accents: " + song.accentsToOneBasedString();

        // Hands the text to CommonActionManager together with a localized title for the share
        // action.
        CommonActionManager.shareText(this,getResources().getString(R.string.str_share_current_song),textToShare);
    }


    //*********************************************************************************************************************

    void startEngine(){
        // Get the current song from the list
       if(!MetronomeController.getInstance().isRunning()) {

           // Starts only from idle, passing the song's rhythm values plus three settings: accent
           // playback, volume, and auto-stop/mute mode.
           final Song song = SetListManager.getInstance().getCurrentSongValue();
           MetronomeController
                   .getInstance()
                   .start(
                   song.getMeter(),
                   song.getBeatLength(),
                   song.getTempo(),
                   song.getPattern(),
                   song.getAccents(),
                   FragSettings.isPlayAccentBeats(this),
                   FragSettings.getVolume(this),
                   FragSettings.getAutoStopOrMuteMode(this));

           // The notification is refreshed to show the new running state, but only when the
           // service is bound.
           if (metronomeService != null)
               metronomeService.updateNotification();
       }
    }

    /**
     * Mirrors startEngine: it stops only a running engine and refreshes the notification only when
     * bound.
     */
    void stopEngine(){
        if(MetronomeController.getInstance().isRunning()){
            MetronomeController.getInstance().stop();
            if(metronomeService != null)
                metronomeService.updateNotification();
        }
    }

    /**
     * Hard sync: restarts the engine with the current song, counting again from beat 1 of measure 1.
     */
    public void pushSongToEngine(){

        // Get the current song from the list
        final Song song = SetListManager.getInstance().getCurrentSongValue();

        //Update the engine with the current song
        MetronomeController
                .getInstance()
                .restart(
                song.getMeter(),
                song.getBeatLength(),
                song.getTempo(),
                song.getPattern(),
                song.getAccents(),
                FragSettings.isPlayAccentBeats(this),
                FragSettings.getVolume(this),
                FragSettings.getAutoStopOrMuteMode(this)
        );

        // The notification is refreshed after the restart so it reflects the pushed song.
        if(metronomeService != null)
            metronomeService.updateNotification();
    }

    /**
     * Sets the flash colour, then schedules the reset 50 ms later, so each call gives a short
     * flash.
     */
    public void flashBackground(){
        if(flashingEnabled) {
            flashingBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBtnText));
            handler.postDelayed(resetBackgroundRunnable, 50);
        }
    }
    /**
     * Declared as a field so the same instance can be both posted and removed;
     * handleNavigationSelection also runs it directly to clear a flash before changing screens.
     */
    private final Runnable resetBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            flashingBackground.setBackgroundColor(ContextCompat.getColor(ActivityMain.this, android.R.color.transparent));
        }
    };


    /**
     * Null until onCreate has run.
     */
    public FirebaseRemoteConfig getRemoteConfig(){
        return  remoteConfig;
    }

    //*********************************************************************************************************************

    @Override
    public void onBackPressed() {
       // Once the app is past its first day, or the user is VIP, the double-back exit applies;
       // otherwise back opens the exit dialog instead.
       if (isAdEligible() || BillingManager.getInstance(this).isVip() ) {
            exitOnDoubleBack();
            return;
        }else {
          AppDialogFragment.showDialog(this.getSupportFragmentManager(), AppDialogFragment.ExitApp,"dialog_app_exit");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The set list is loaded before the layout is inflated, so fragments created by the layout
        // can read the current song.
        super.onCreate(savedInstanceState);

        // Ensure that current status is loaded
        SetListManager.getInstance().load(this);

        setContentView(R.layout.activity_main);

        //******* Initialize Remote config before checking for update. *******
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults are registered before the fetch so getLong in checkForAppUpdate has values even
        // when the fetch fails.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        //Attempt to fetch the latest values from server, at most every 4 hours (=60x60x4 seconds).
        remoteConfig.fetch(14400).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            // Fetched values are activated only on success; the update check runs in both cases.
            @Override
            public void onComplete(final Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("########## ActivityMain", "Remote Config Fetch Succeeded");
                    remoteConfig.activate();
                } else {
                    Log.d("########## ActivityMain", "Remote Config Fetch Failed");
                }
                //Checks for app update using the available values.
                checkForAppUpdate();

            }
        });


        // Must be assigned before any flashBackground or reset call, since both use it without a
        // null check.
        flashingBackground = (LinearLayout) findViewById(R.id.llFlashingBG);

        // Loaded here as well as in setMetronomeFragment so flashing works before a fragment
        // registers.
        loadFlashingSetting();

        //Navigation Setup
        navController = Navigation.findNavController(this, R.id.fragment_container);

        // Both views are looked up and both get listeners; handleNavigationSelection dereferences
        // both, so the layout must contain both.
        bottomNav = (BottomNavigationView) findViewById(R.id.bot_nav_view);
        navRail = (NavigationRailView) findViewById(R.id.nav_rail_view);

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                return handleNavigationSelection(item);
            }
        });

        navRail.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                return handleNavigationSelection(item);
            }
        });



        // Array of subscription skews for your app
        String[] subscriptionSkewsArray = getResources().getStringArray(R.array.subscription_skews);

        // Array of one-time purchase product skews for your app
        String[] oneTimePurchaseSkewsArray = getResources().getStringArray(R.array.one_time_purchase_skews);

        // Resource string passed unchanged to BillingManager.
        final String encodedPublicKey = getResources().getString(R.string.app_base_64_encoded_public_key);

        // The resource arrays are copied into ArrayLists for the billing initializer; the callback
        // below only ever hides ads, it never shows them again.
        BillingManager.getInstance(this)
                .initialize(
                        encodedPublicKey,
                        new ArrayList(Arrays.asList(subscriptionSkewsArray)),
                        new ArrayList(Arrays.asList(oneTimePurchaseSkewsArray)),
                        new BillingManager.BillingCallback() {
                            @Override
                            public void onBillingUpdated() {
                                //Check and hide the ads if subscribed
                                if (BillingManager.getInstance(ActivityMain.this).isVip()) {
                                    // Hides the banner and refreshes the metronome fragment once
                                    // billing reports VIP status.
                                    bannerAds.setBannerVisible(ActivityMain.this,false);
                                    if(metronomeFragment!=null && metronomeFragment.isAdded()){
                                        metronomeFragment.refreshContent();
                                    }
                                }

                            }
                        }
                );



        //Advertisement Setup
        bannerAds = new AdManager(
                (FrameLayout) findViewById(R.id.flBannerAdContainer),
                (AdView) findViewById(R.id.adViewBanner),
                findViewById(R.id.adDefault),              //default_placeholder from layout.
                new AdManager.AdListener() {
            @Override
            public void onRemoveAdsClicked() {
              ActivityMultiRolePopup.launch(ActivityMain.this, 1, getResources().getString(R.string.frag_subscription_title));
            }
        }
        );

        // Ads appear only past the first day for non-VIP users: the banner is made visible and an
        // interstitial is requested, and the banner is shown again when the interstitial is
        // dismissed.
        if (isAdEligible() && !BillingManager.getInstance(this).isVip() ) {
           bannerAds.setBannerVisible(this,true);
           InterstitialAds.getInstance(this).showAd(new InterstitialAds.InterstitialListener() {
                    @Override
                    public void onAdDismissed() {
                        //Show banner on OnDismiss of interstitial ad
                        InterstitialAds.getInstance(ActivityMain.this).showBanner(bannerAds);
                    }
                }
            );
        } else {
            //Hide the Advertisement
            bannerAds.setBannerVisible(this,false);
        }

        // Other Setup
        setAutoScreenRotation(FragSettings.isAutoScreenRotation(this));

        //Firebase Testing
        try {
            // The messaging token is only logged; a failure is logged as a warning and has no
            // other effect.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(final Task<String> task) {
                    if (task.isSuccessful()) {
                        //Firebase registration token succeeded
                        final String token = task.getResult();
                        Log.d("########## ActivityMain", "Firebase Token is: " + token);
                    } else {
                        // Fetching FCM registration token failed
                        Log.w("########## ActivityMain", "Fetching FCM registration token failed", task.getException());
                    }
                }
            });
        }catch (final  Exception e){
            // A synchronous failure while requesting the token is printed and does not interrupt
            // onCreate.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // The set list is reloaded because onStop saves it, which keeps state consistent across
        // stop/start cycles.
        super.onStart();

        // Prepare the Song Set List
        SetListManager.getInstance().load(this);

        // Bind to Metronome Service
        Intent intent = new Intent(this, MetronomeService.class);
        //Start the service
        try{
            // The service is started before binding so it keeps running after unbinding until
            // stopService is called; a failed start is only printed, and binding still goes ahead.
            startService(intent);
        }catch (final Exception e){
            e.printStackTrace();
        }

        //Bind
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The running state is captured before unbinding and is used for both decisions below.
        boolean isRunning = MetronomeController.getInstance().isRunning();

        //Cancel pending background reset
        handler.removeCallbacks(resetBackgroundRunnable);


        // Unbind from the service: onStart's binding is released even when it has not connected
        // yet.
        unbindService(serviceConnection);

        // The service is stopped only when the engine is idle, so playback continues in the
        // background after the activity stops.
        if (metronomeService != null) {
            //Stop the service - if not running
            if(!isRunning){
                stopService(new Intent(this, MetronomeService.class));
                // Clears both this activity's reference and the application's reference to the
                // stopped service.
                metronomeService = null;
                ((SmApplication) getApplication()).setMetronomeService(metronomeService);
            }
        }

        // Elapsed time is kept while the engine plays and cleared once it is idle.
        if (!isRunning)
            MetronomeController.getInstance().resetElapsed();

        // The set list is persisted on every stop, matching the load in onStart.
        SetListManager.getInstance().save(this);
    }


    //*********************************************************************************************************************
    public static void refreshMetronomeFragment() {
        // Static entry point that refreshes the registered fragment only while it is attached.
        if (metronomeFragment != null && metronomeFragment.isAdded()){
            metronomeFragment.refreshContent();
        }
    }
}
