/*
 * Robolectric tests of the main activity. They cover the startup state with its foreground
 * notification and engine settings, and navigation by bottom bar and by landscape rail. They also
 * cover the unsaved-song dialog and auto-save, the exit rules that depend on install age and VIP
 * status, and the forced-update dialog. The installed package record is edited before launch to
 * steer the install-time and version checks.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.SetListManager;
import billing.BillingManager;
import pg.app.libmetronomeengine.MetronomeController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @After
    public void tearDown() {
        // Clears the VIP flag so the next test starts as an unpaid user.
        BillingManager.setVipForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PackageInfo installed() {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the package manager's mutable record of this app; changing its fields before
        // launch changes the install time and version code the app reads.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private static String text(Object holder, int id) {
        // Looks the view up in a dialog or in the activity, so one helper serves both.
        TextView view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((ActivityMain) holder).findViewById(id);
        return view.getText().toString();
    }

    private static void navigate(ActivityMain activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bot_nav_view)).findViewById(itemId).performClick();
        idle();
    }

    private static void assertScreen(ActivityMain activity, int destinationId, Class<?> screen, String title) {
        // The nav controller's destination, the bar's selection, the shown fragment class and the
        // title must all agree, which catches a bar that moved while the screen did not follow.
        assertEquals(destinationId, Navigation.findNavController(activity, R.id.fragment_container).getCurrentDestination().getId());
        assertEquals(destinationId, ((BottomNavigationView) activity.findViewById(R.id.bot_nav_view)).getSelectedItemId());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The nav host's primary navigation fragment is the screen currently on display.
        assertEquals(screen, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
    }

    private static Dialog dialog(ActivityMain activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, which lets tests assert that a dialog has
        // closed.
        return fragment == null ? null : fragment.getDialog();
    }

    // Job 1: the first song, the foreground service with its notification, the settings in the engine.
    @Test
    public void startOpensFirstSongWithForegroundServiceAndSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds sound off, volume 40 and accents off, each checked on the engine further down.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("keyPlaySound", false).putInt("keyVolume", 40).putBoolean("keyPlayAccentBeats", false).commit();
        // A stored set list and song position that no longer exist fall back to All Songs' first song.
        app.getSharedPreferences("app.pg.stagemetronome.SongSetListDb", Context.MODE_PRIVATE).edit()
                .putInt("mActiveSetListIndex", 5).putInt("kSpActiveSetListCurSongZIndex", 99).commit();

        ActivityMain activity = StartApp.launch();

        assertEquals("All Songs", text(activity, R.id.txtSetListName));
        assertEquals("1", text(activity, R.id.txtCurrentSongIndex));
        // Only the end of the name field is compared with the first song's title.
        assertTrue(text(activity, R.id.txtCurrentSongName).endsWith(SetListManager.getInstance().getSongAtIndex(0).getTitle()));
        assertScreen(activity, R.id.navigation_main_default, FragMainDefault.class, "Metronome");

        // The notification must exist under that id and carry the foreground service flag.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12341);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // Actions come in a fixed order, with Exit first and Start second.
        assertEquals("Exit", notification.actions[0].title.toString());
        assertEquals("Start", notification.actions[1].title.toString());

        MetronomeController engine = MetronomeController.getInstance();
        // keyPlaySound set to false reaches the engine as muted.
        assertTrue(engine.isMuted());
        assertEquals(40, engine.getVolumeLevel());
        assertFalse(engine.isPlayingAccentBeatsEnabled());
        // The installed version is newer than the one the remote-config defaults announce.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Job 2: each screen by the bottom navigation; an unsaved song asks before Songs opens, or is auto-saved.
    @Test
    public void bottomNavigationOpensEachScreenAndSavesChangedSong() {
        ActivityMain activity = StartApp.launch();
        SetListManager songs = SetListManager.getInstance();
        // One tempo step marks the current song as changed without saving it.
        activity.findViewById(R.id.btnTempoIncrease1).performClick();
        idle();
        assertTrue(songs.isCurrentSongChanged());

        // Only Songs waits for the unsaved change.
        navigate(activity, R.id.navigation_main_full_screen);
        assertScreen(activity, R.id.navigation_main_full_screen, FragMainFullScreen.class, "Full Screen");
        navigate(activity, R.id.navigation_settings);
        assertScreen(activity, R.id.navigation_settings, FragSettings.class, "Settings");
        navigate(activity, R.id.navigation_main_default);
        assertScreen(activity, R.id.navigation_main_default, FragMainDefault.class, "Metronome");

        // Songs is held back: the save dialog opens and the screen stays on Metronome.
        navigate(activity, R.id.navigation_song_management);
        Dialog save = dialog(activity, "dialog_song_save");
        assertTrue(save.isShowing());
        assertScreen(activity, R.id.navigation_main_default, FragMainDefault.class, "Metronome");
        // An empty name is refused.
        EditText name = save.findViewById(R.id.editTextNewName);
        // A whitespace-only name counts as empty, so OK is disabled and the error text shows.
        name.setText("  ");
        assertFalse(save.findViewById(R.id.dialogButtonOk).isEnabled());
        assertEquals(activity.getString(R.string.str_song_save_dialog_error_song_name_empty), text(save, R.id.txtErrorMessage));
        // Discard brings the stored song back; then Songs opens at once.
        save.findViewById(R.id.dialogButtonDiscard).performClick();
        idle();
        assertNull(dialog(activity, "dialog_song_save"));
        // Discard puts the stored tempo back into both the edited value and the engine.
        assertEquals(songs.getCurrentSong().getTempo(), songs.getCurrentSongValue().getTempo());
        assertEquals(songs.getCurrentSong().getTempo(), MetronomeController.getInstance().getTempoBpm());
        navigate(activity, R.id.navigation_song_management);
        assertScreen(activity, R.id.navigation_song_management, FragSongManagement.class, "Songs");

        // With auto-save the change is saved on the way to Songs.
        navigate(activity, R.id.navigation_main_default);
        // A step of 5 sets the tempo that auto-save is expected to store.
        activity.findViewById(R.id.btnTempoIncrease5).performClick();
        int tempo = songs.getCurrentSongValue().getTempo();
        // Auto-save is turned on after the change, so it takes effect when Songs is chosen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keyAutoSaveChanges", true).commit();
        navigate(activity, R.id.navigation_song_management);
        assertNull(dialog(activity, "dialog_song_save"));
        assertScreen(activity, R.id.navigation_song_management, FragSongManagement.class, "Songs");
        assertEquals(tempo, songs.getCurrentSong().getTempo());
        assertFalse(songs.isCurrentSongChanged());
        // Auto-save confirms itself with a toast.
        assertEquals("Song saved.", ShadowToast.getTextOfLatestToast());
    }

    // Job 2: in landscape the navigation rail shows instead of the bottom bar, and each of its items opens its screen.
    @Test
    @Config(qualifiers = "land")
    public void navigationRailInLandscapeOpensEachScreen() {
        ActivityMain activity = StartApp.launch();
        activity.applySongToEngine();
        NavigationRailView rail = activity.findViewById(R.id.nav_rail_view);
        // The land qualifier shows the rail and hides the bottom bar.
        assertTrue(rail.isShown());
        assertFalse(activity.findViewById(R.id.bot_nav_view).isShown());

        // Parallel arrays: the item, its fragment class and its title share an index, and the last
        // entry returns to Metronome.
        int[] items = {R.id.navigation_main_full_screen, R.id.navigation_settings, R.id.navigation_song_management, R.id.navigation_main_default};
        Class<?>[] screens = {FragMainFullScreen.class, FragSettings.class, FragSongManagement.class, FragMainDefault.class};
        String[] titles = {"Full Screen", "Settings", "Songs", "Metronome"};
        for (int i = 0; i < items.length; i++) {
            rail.findViewById(items[i]).performClick();
            idle();
            assertEquals(items[i], rail.getSelectedItemId());
            assertScreen(activity, items[i], screens[i], titles[i]);
        }
    }

    // Job 3: on the first day Back opens the exit dialog; No keeps the app, Exit closes it.
    @Test
    public void backOnFirstDayShowsExitDialog() {
        // An install time of now makes this the first day.
        installed().firstInstallTime = System.currentTimeMillis();
        ActivityMain activity = StartApp.launch();

        activity.onBackPressed();
        idle();
        // No closes the dialog and keeps the activity open.
        dialog(activity, "dialog_app_exit").findViewById(R.id.dialogButtonNo).performClick();
        idle();
        assertNull(dialog(activity, "dialog_app_exit"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        // Exit finishes the activity and leaves the engine stopped.
        dialog(activity, "dialog_app_exit").findViewById(R.id.dialogButtonExit).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(MetronomeController.getInstance().isRunning());
    }

    // Job 3: a subscriber, or anyone after the first day, exits with two Back presses.
    @Test
    public void backTwiceExits() {
        installed().firstInstallTime = System.currentTimeMillis();
        ActivityMain activity = StartApp.launch();
        // VIP is set after launch, so even on the first day the first Back shows only the toast.
        BillingManager.setVipForTest(true);

        activity.onBackPressed();
        idle();
        assertEquals("Tap BACK button again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "dialog_app_exit"));
        assertFalse(activity.isFinishing());

        BillingManager.setVipForTest(false);
        // Two days of milliseconds before now puts the install past its first day, and with VIP
        // cleared only the install age decides.
        installed().firstInstallTime = System.currentTimeMillis() - 2 * 86400000L;
        // This second Back, following the toast, finishes the activity with no dialog.
        activity.onBackPressed();
        idle();
        assertNull(dialog(activity, "dialog_app_exit"));
        assertTrue(activity.isFinishing());
    }

    // Job 3: the defaults announce version 0 as latest and last supported, so an older install must update.
    @Test
    public void updateDialogShowsWhenDefaultsAnnounceNewerVersion() {
        // A version code of -1 puts the install below the versions the defaults announce.
        installed().versionCode = -1;
        ActivityMain activity = StartApp.launch();

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // A required update cannot be cancelled, and its second button offers to exit the app.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(activity.getString(R.string.str_app_update_dialog_update_required_heading), text(update, R.id.txtAppUpdateHeading));
        assertEquals(activity.getString(R.string.str_app_update_dialog_btn_exit_app), text(update, R.id.dialogButtonCancelExit));

        // Update starts a chooser that wraps a view intent for the store page, and the dialog
        // stays open afterwards.
        update.findViewById(R.id.dialogButtonUpdate).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_store_url_play_store), view.getDataString());
        assertTrue(update.isShowing());
    }
}
