/*
 * Robolectric tests for the settings screen, opened through the bottom navigation. Preferences are
 * clicked by key through FragSettings. The tests check that each one reaches the engine, the
 * activity or the stored value that FragSettings reads back. Link, share and popup entries are
 * checked through the intent Robolectric records as the next started activity. VIP state is forced
 * through BillingManager and reset after each test so it does not carry over.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingManager;
import pg.app.libmetronomeengine.MetronomeController;

/**
 * Settings tests: preferences feeding the engine and activity, links and popups, and the VIP
 * entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FragSettingsTest {

    /**
     * Set by openSettings, which every test calls first.
     */
    private ActivityMain activity;

    @After
    public void tearDown() {
        // The VIP flag outlives the test, so it is cleared here to keep later tests non-VIP.
        BillingManager.setVipForTest(false);
    }

    /** Opens the settings screen through the bottom navigation. */
    private FragSettings openSettings() {
        activity = StartApp.launch();
        activity.findViewById(R.id.navigation_settings).performClick();
        idle();
        // The action bar title confirms the settings page is the one shown.
        assertEquals(activity.getString(R.string.frag_settings_title), activity.getSupportActionBar().getTitle());
        return settings();
    }

    /**
     * Looked up again on each call, because navigating away and back may show a new fragment
     * instance.
     */
    private FragSettings settings() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (FragSettings) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the view itself, then its children in order. It returns the
     * first match, or null when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private Intent click(FragSettings frag, String key) {
        frag.findPreference(key).performClick();
        idle();
        // Returns the intent the click started, or null if none. Reading it takes it from the
        // queue, so each click sees only its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void preferencesReachEngineAndActivity() {
        FragSettings frag = openSettings();
        MetronomeController engine = MetronomeController.getInstance();

        // The play-sound switch starts on; the first click mutes the engine and the second unmutes
        // it.
        click(frag, "keyPlaySound");
        assertTrue(engine.isMuted());
        click(frag, "keyPlaySound");
        assertFalse(engine.isMuted());

        // Accent beats start enabled, so one click turns them off in the engine and in storage.
        click(frag, "keyPlayAccentBeats");
        assertFalse(engine.isPlayingAccentBeatsEnabled());
        assertFalse(FragSettings.isPlayAccentBeats(activity));

        // One key step on the volume seek bar, as the user's D-pad would do it.
        SeekBar seekBar = find(frag.getListView(), SeekBar.class);
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // One left key step is expected to leave 95 in both the engine and the stored setting.
        assertEquals(95, engine.getVolumeLevel());
        assertEquals(95, FragSettings.getVolume(activity));

        // Auto rotation is on at first, giving full-sensor orientation; turning it off gives
        // UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        click(frag, "keyAutoScreenRotation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Flash and auto-save both start off, so one click each turns them on.
        click(frag, "keyFlashScreenWithBeat");
        assertTrue(FragSettings.isFlashScreenWithBeat(activity));
        click(frag, "keyAutoSaveChanges");
        assertTrue(FragSettings.isAutoSaveChanges(activity));

        // Auto stop or mute: picked in the list dialog; the summary shows the entry.
        ListPreference list = frag.findPreference("keyAutoStopOrMute");
        assertEquals("Disabled", list.getSummary().toString());
        click(frag, "keyAutoStopOrMute");
        // The list choice opens in a dialog fragment under the preference library's dialog tag.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) frag.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        // Position 2 is the third entry; its summary becomes Mute and the stored mode is 2.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("Mute", list.getSummary().toString());
        assertEquals(2, FragSettings.getAutoStopOrMuteMode(activity));

        // The engine choice takes effect at the next start of the app.
        click(frag, "keyNewAdvancedAudioEngine");
        assertTrue(engine.isUseNative());
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(MetronomeController.getInstance().isUseNative());
    }

    @Test
    public void linksAndDialogsOpenWhatTheyName() {
        FragSettings frag = openSettings();
        // Each pair is a preference key and the start of the address it must open.
        String[][] links = {
                {"keyShowFaq", activity.getString(R.string.app_faq_url)},
                {"keyJoinBeta", activity.getString(R.string.app_beta_testing_url)},
                {"keyRateApp", activity.getString(R.string.app_store_url_play_store)},
                {"keyVisitFacebookPage", activity.getString(R.string.app_facebook_page_url)},
                {"keyOurOtherApps", activity.getString(R.string.app_store_url_developer_page)},
                {"keySendFeedback", "mailto:" + activity.getString(R.string.app_developer_email)},
        };
        for (String[] link : links) {
            Intent chooser = click(frag, link[0]);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Each link is wrapped in a chooser whose inner VIEW intent carries the address.
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, target.getAction());
            // A prefix match lets the address carry extra text after the expected start.
            assertTrue(link[0], target.getDataString().startsWith(link[1]));
        }
        Intent share = click(frag, "keyShareApp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the message followed directly by the store address.
        assertEquals(activity.getString(R.string.str_share_this_app_message)
                + activity.getString(R.string.app_store_url_browser), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent popup = click(frag, "keyVipMembership");
        assertEquals(ActivityMultiRolePopup.class.getName(), popup.getComponent().getClassName());
        // A default of 0 makes a missing role extra fail; VIP uses role 1 and backup role 2, each
        // with its own title.
        assertEquals(1, popup.getIntExtra("ActivityMultiRolePopup.Role", 0));
        assertEquals(activity.getString(R.string.frag_subscription_title), popup.getStringExtra("ActivityMultiRolePopup.Title"));
        popup = click(frag, "keyBackupRestore");
        assertEquals(2, popup.getIntExtra("ActivityMultiRolePopup.Role", 0));
        assertEquals(activity.getString(R.string.frag_backup_restore_title), popup.getStringExtra("ActivityMultiRolePopup.Title"));

        click(frag, "keyAppAbout");
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_app_about");
        assertTrue(about.getDialog().isShowing());
        // The about dialog is shown and its view includes the email field.
        assertNotNull(about.getView().findViewById(R.id.txtEmail));
    }

    @Test
    public void vipEntryFollowsMembershipAndUnknownModeIsHarmless() {
        // A stored auto stop/mute value that is not in the list: the summary is left alone, mode 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("keyAutoStopOrMute", "SOMETIMES").commit();
        FragSettings frag = openSettings();
        Preference vip = frag.findPreference("keyVipMembership");
        assertEquals(activity.getString(R.string.settings_title_vip_membership_try), vip.getTitle().toString());
        ListPreference list = frag.findPreference("keyAutoStopOrMute");
        // The unknown value leaves the summary null and reads back as mode 0.
        assertEquals(null, list.getSummary());
        assertEquals(0, FragSettings.getAutoStopOrMuteMode(activity));

        // Back on the settings screen as a VIP: the entry offers to manage it.
        BillingManager.setVipForTest(true);
        // Leaving settings and coming back rebuilds the screen, so it reads the new VIP state.
        activity.findViewById(R.id.navigation_main_default).performClick();
        idle();
        activity.findViewById(R.id.navigation_settings).performClick();
        idle();
        vip = settings().findPreference("keyVipMembership");
        // As a VIP, the entry's title and summary switch to the manage texts.
        assertEquals(activity.getString(R.string.settings_title_vip_membership_manage), vip.getTitle().toString());
        assertEquals(activity.getString(R.string.settings_summary_vip_membership_manage), vip.getSummary().toString());
    }
}
