package app.pg.stagemetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.s_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.h_2;
import androidx.preference.k_2;

import ads.InterstitialAds;
import billing.BillingManager;
import pg.app.libmetronomeengine.MetronomeController;
import screen.ActivityTitleHelper;

/**
 * Settings screen inflated from R.xml.app_settings. The static accessors read the same keys that
 * the preferences below are looked up by, so a key string has to change in both places together.
 * Each accessor's default is what callers get until that key is first written.
 */
public class FragSettings extends h_2 {

    private static final String TAG = "FragSettings";

    private final androidx.activity.result.c_2 activityResultLauncher =
            B1(new d.c_2(), new androidx.activity.result.b_2<androidx.activity.result.a_2>() {
                @Override
                public void a(androidx.activity.result.a_2 result) {

                }
            });

    /**
     * Shows the label that belongs to selectedValue. A negative index means the value is not among
     * the list's values. The summary is then left as it was, which also keeps -1 out of the array
     * access.
     */
    private void updateListPreferenceSummary(ListPreference listPreference, String selectedValue) {
        int selectedIndex = listPreference.R0(selectedValue);
        if (selectedIndex >= 0) {
            CharSequence labelSelected = listPreference.S0()[selectedIndex];
            listPreference.B0(labelSelected);
        }
    }

    /**
     * Stores the flag and applies it to the engine at once. The engine takes a mute flag, so value
     * true unmutes.
     */
    public static void setPlaySoundEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = k_2.b(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keyPlaySound", value);
        editor.apply();

        MetronomeController.getInstance().setMuted(!value);
    }

    public static boolean isPlayAccentBeats(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyPlayAccentBeats", true);
    }

    public static boolean isAutoSaveChanges(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyAutoSaveChanges", false);
    }

    public static boolean isAutoScreenRotation(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyAutoScreenRotation", true);
    }

    /**
     * Maps the stored string to a mode number. "STOP" gives 1 and "MUTE" gives 2. Anything else
     * gives 0, including the "DISABLED" default and any unknown string.
     */
    public static int getAutoStopOrMuteMode(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        String autoStopOrMuteValue = sharedPreferences.getString("keyAutoStopOrMute", "DISABLED");
        if ("STOP".equals(autoStopOrMuteValue))
            return 1;
        else if ("MUTE".equals(autoStopOrMuteValue))
            return 2;
        else
            return 0;
    }

    public static boolean isFlashScreenWithBeat(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyFlashScreenWithBeat", false);
    }

    public static boolean isLowLatencyAudio(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyLowLatencyAudio", true);
    }

    public static boolean isNewAdvancedAudioEngine(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyNewAdvancedAudioEngine", true);
    }

    public static boolean isPlaySound(Context context) {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getBoolean("keyPlaySound", true);
    }

    /**
     * context must be an ActivityMain. Any other Context throws ClassCastException, and by then
     * the value has already been saved.
     */
    public static void setFlashScreenWithBeat(Context context, boolean value) {
        SharedPreferences sharedPreferences = k_2.b(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keyFlashScreenWithBeat", value);
        editor.apply();

        ((ActivityMain)context).loadFlashingSetting();
    }

    /**
     * Returns 100 when the key has never been written.
     */
    public static int getVolume(Context context)
    {
        SharedPreferences sharedPreferences = k_2.b(context);
        return sharedPreferences.getInt("keyVolume", 100);
    }

    @Override
    public void B0(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() - called");
        super.B0(savedInstanceState);
    }

    @Override
    public void W0() {
        super.W0();
        ActivityTitleHelper.setTitle(v(),
                W().getString(R.string.frag_settings_title), this.getClass().getName());
        updateVipMembershipPreference();
    }

    private void refreshAutoStopOrMuteSummary(ListPreference listPreference) {
        String entry = listPreference.V0();
        updateListPreferenceSummary(listPreference, entry);
    }

    /**
     * Each lookup below is null-checked, so a preference missing from the XML only skips its
     * listener.
     */
    @Override
    public void d2(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "onCreatePreferences() - called");
        l2(R.xml.app_settings, rootKey);
        updateVipMembershipPreference();

        Preference keyPlaySound = f("keyPlaySound");
        if (keyPlaySound != null) {
            keyPlaySound.y0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    // The engine takes a mute flag, so the play-sound value is inverted.
                    MetronomeController.getInstance().setMuted(!((Boolean) newValue));
                    return true;
                }
            });
        }

        // The entry under "keyVolume" must be a SeekBarPreference, or this cast throws
        // ClassCastException.
        SeekBarPreference keyVolume = (SeekBarPreference) f("keyVolume");
        if (keyVolume != null) {
            keyVolume.N0(true);
            keyVolume.y0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    // newValue must be an Integer; it goes to the engine unchanged.
                    MetronomeController.getInstance().setVolume((Integer)newValue);
                    return true;
                }
            });
        }

        Preference keyPlayAccentBeats = f("keyPlayAccentBeats");
        if (keyPlayAccentBeats != null) {
            keyPlayAccentBeats.y0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    MetronomeController.getInstance().setAccentBeatsEnabled((Boolean)newValue);
                    return true;
                }
            });
        }

        ListPreference listPreference = (ListPreference)f("keyAutoStopOrMute");
        if (listPreference != null) {
            refreshAutoStopOrMuteSummary(listPreference);
            listPreference.y0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    // The summary is built from newValue, the value handed to this listener, not
                    // re-read from storage.
                    updateListPreferenceSummary(listPreference, (String) newValue);
                    return true;
                }
            });
        }

        Preference keyAutoScreenRotation = f("keyAutoScreenRotation");
        if (keyAutoScreenRotation != null) {
            keyAutoScreenRotation.y0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    // v() can be null here. The orientation change is then skipped, but true is
                    // still returned.
                    ActivityMain activityMain = (ActivityMain) v();
                    if (activityMain != null) {
                        activityMain.setScreenOrientationLock((Boolean) newValue);
                    }
                    return true;
                }
            });
        }

        Preference keyPrivacyOptions = f("keyPrivacyOptions");
        if (keyPrivacyOptions != null) {
            // Evaluated once, when the preferences are built. Nothing in this class re-evaluates
            // it later.
            keyPrivacyOptions.F0(InterstitialAds.getInstance(v()).isPrivacyOptionsRequired());
        }
    }

    /**
     * Runs from both d2 and W0. The title and summary therefore follow the current membership
     * state each time W0 runs, not only when the preferences are built.
     */
    private void updateVipMembershipPreference() {
        Preference preference = f("keyVipMembership");
        if (preference != null) {
            boolean isVip = BillingManager.getInstance(B()).isVipMember();
            if (isVip) {
                preference.E0(W().getString(R.string.settings_title_vip_membership_manage));
                preference.B0(W().getString(R.string.settings_summary_vip_membership_manage));
            } else {
                preference.E0(W().getString(R.string.settings_title_vip_membership_try));
                preference.B0(W().getString(R.string.settings_summary_vip_membership_try));
            }
        }
    }

    @Override
    public boolean i(Preference preference) {

        String key = preference.w();

        s_2 activity = v();
        if (activity != null) {

            switch (key) {

                case "keyPrivacyOptions":
                    InterstitialAds.getInstance(activity).showPrivacyOptionsForm(
                            new h5.b_2.a_2() {
                                @Override
                                public void a(h5.e_2 formError) {
                                    // Do nothing.
                                }
                            });
                    return true;

                case "keyVipMembership":
                    ActivityMultiRolePopup.launch(activity,
                            1,
                            W().getString(R.string.frag_subscription_title));
                    return true;

                case "keyBackupRestore":
                    ActivityMultiRolePopup.launch(activity,
                            2,
                            W().getString(R.string.frag_backup_restore_title));
                    return true;

                case "keyAppAbout":
                    AppDialogFragment.show(activity.T(), 7,
                            "dialog_app_about");
                    return true;

                case "keyShowFaq":
                    CommonActionManager.openUrl(activity,
                            W().getString(R.string.settings_title_view_faq),
                            W().getString(R.string.app_faq_url)
                    );
                    return true;

                case "keySendFeedback":
                    CommonActionManager.sendFeedback(activity);
                    return true;

                case "keyShareApp":
                    // No separator is added between message and URL, so any spacing must be part
                    // of the message string.
                    CommonActionManager.shareText(activity,
                            W().getString(R.string.str_share_this_app_heading),
                            W().getString(R.string.str_share_this_app_message) +
                                    W().getString(R.string.app_store_url_browser)
                    );
                    return true;

                case "keyJoinBeta":
                    CommonActionManager.openUrl(activity,
                            W().getString(R.string.str_join_beta_heading),
                            W().getString(R.string.app_beta_testing_url)
                    );
                    return true;

                case "keyRateApp":
                    CommonActionManager.openUrl(activity,
                            W().getString(R.string.str_rate_this_app_heading),
                            W().getString(R.string.app_store_url_play_store)
                    );
                    return true;

                case "keyVisitFacebookPage":
                    CommonActionManager.openUrl(activity,
                            W().getString(R.string.str_visit_facebook_page),
                            W().getString(R.string.app_facebook_page_url)
                    );
                    return true;

                case "keyOurOtherApps":
                    CommonActionManager.openUrl(activity,
                            W().getString(R.string.str_our_other_apps),
                            W().getString(R.string.app_store_url_developer_page)
                    );
                    return true;
            }
        }

        return super.i(preference);
    }
}
