/*
 * Shows the app's settings screen, inflated from a preference XML resource, and offers static
 * helpers that read and write the same default SharedPreferences keys so other code can query
 * settings without this fragment. Change listeners on several entries push the new value straight
 * to the MetronomeController singleton or to ActivityMain, and return true so the framework then
 * stores it. onCreatePreferences wires these listeners once, while onResume refreshes the title
 * and the membership entry each time the screen returns. Taps on action entries are routed by key
 * in onPreferenceTreeClick to dialogs, popups, URLs or the consent form.
 */
package app.pg.stagemetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import ads.InterstitialAds;
import billing.BillingManager;
import pg.app.libmetronomeengine.MetronomeController;
import app.screen.ActivityTitleHelper;

public class FragSettings extends PreferenceFragmentCompat {

    /**
     * Log tag for the lifecycle debug messages below.
     */
    private static final String TAG = "FragSettings";

    /**
     * Registered as a field initializer because the AndroidX result API requires registration
     * before the fragment is created; the callback ignores any result that comes back.
     */
    private final ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                }
            });

    /**
     * Turns a stored value into the visible label for the summary. findIndexOfValue gives -1 for a
     * value not in the entry values, and then the summary is left unchanged. For instance, if the
     * entry values were DISABLED, STOP, MUTE, then "STOP" gives index 1 and the summary becomes
     * the second entry label.
     */
    private void updateListPreferenceSummary(ListPreference listPreference, String selectedValue) {
        int selectedIndex = listPreference.findIndexOfValue(selectedValue);
        if (selectedIndex >= 0) {
            CharSequence labelSelected = listPreference.getEntries()[selectedIndex];
            listPreference.setSummary(labelSelected);
        }
    }

    /**
     * Writes the flag with apply(), which does not wait for the disk write, then mutes the engine
     * with the inverse value at once: false stores false and calls setMuted(true).
     */
    public static void setPlaySoundEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keyPlaySound", value);
        editor.apply();

        MetronomeController.getInstance().setMuted(!value);
    }

    /**
     * Each getter below falls back to its own default when the key has never been stored; for
     * accent beats that default is true.
     */
    public static boolean isPlayAccentBeats(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyPlayAccentBeats", true);
    }

    public static boolean isAutoSaveChanges(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyAutoSaveChanges", false);
    }

    public static boolean isAutoScreenRotation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyAutoScreenRotation", true);
    }

    /**
     * Maps the stored list value to a mode number: "STOP" gives 1, "MUTE" gives 2, and anything
     * else, including the "DISABLED" default or an unknown string, gives 0. With the literal on
     * the left, equals is never called on the stored value itself.
     */
    public static int getAutoStopOrMuteMode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String autoStopOrMuteValue = sharedPreferences.getString("keyAutoStopOrMute", "DISABLED");
        if ("STOP".equals(autoStopOrMuteValue))
            return 1;
        else if ("MUTE".equals(autoStopOrMuteValue))
            return 2;
        else
            return 0;
    }

    public static boolean isFlashScreenWithBeat(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyFlashScreenWithBeat", false);
    }

    public static boolean isLowLatencyAudio(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyLowLatencyAudio", true);
    }

    public static boolean isNewAdvancedAudioEngine(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyNewAdvancedAudioEngine", true);
    }

    public static boolean isPlaySound(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("keyPlaySound", true);
    }

    /**
     * The context is cast to ActivityMain after saving, so callers must pass that activity; any
     * other Context throws ClassCastException. apply() has already updated the in-memory
     * preferences, so the activity reads the new value when it reloads the setting.
     */
    public static void setFlashScreenWithBeat(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keyFlashScreenWithBeat", value);
        editor.apply();

        ((ActivityMain)context).loadFlashingSetting();
    }

    /**
     * Defaults to 100 when the volume slider has never stored a value.
     */
    public static int getVolume(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("keyVolume", 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() - called");
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every return to this screen, so the title, tagged with this class name, is set again
     * even when the preferences were not rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityTitleHelper.setTitle(getActivity(),
                getResources().getString(R.string.frag_settings_title), this.getClass().getName());
        updateVipMembershipPreference();
    }

    /**
     * Reads the value the preference holds now, so the summary is correct on first display before
     * any change.
     */
    private void refreshAutoStopOrMuteSummary(ListPreference listPreference) {
        updateListPreferenceSummary(listPreference, listPreference.getValue());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "onCreatePreferences() - called");
        // Inflates the hierarchy first; findPreference returns null for any key absent from the
        // resource, and each block below checks for that.
        setPreferencesFromResource(R.xml.app_settings, rootKey);
        updateVipMembershipPreference();

        Preference keyPlaySound = findPreference("keyPlaySound");
        if (keyPlaySound != null) {
            keyPlaySound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the Boolean the switch is about to store; sound off means muted
                    // on.
                    MetronomeController.getInstance().setMuted(!((Boolean) newValue));
                    return true;
                }
            });
        }

        // The entry under "keyVolume" must be a SeekBarPreference, or this assignment throws
        // ClassCastException.
        SeekBarPreference keyVolume = findPreference("keyVolume");
        if (keyVolume != null) {
            // Calls the change listener while the thumb is dragged, not only on release, so the
            // engine volume follows the slider.
            keyVolume.setUpdatesContinuously(true);
            keyVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // SeekBarPreference hands its new value over as an Integer.
                    MetronomeController.getInstance().setVolumeLevel((Integer)newValue);
                    return true;
                }
            });
        }

        Preference keyPlayAccentBeats = findPreference("keyPlayAccentBeats");
        if (keyPlayAccentBeats != null) {
            keyPlayAccentBeats.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The engine switches accent beats as soon as the toggle changes, before the
                    // value is persisted.
                    MetronomeController.getInstance().setPlayingAccentBeatsEnabled((Boolean)newValue);
                    return true;
                }
            });
        }

        ListPreference listPreference = findPreference("keyAutoStopOrMute");
        if (listPreference != null) {
            // Fills the summary before the listener exists, since no change event is sent for the
            // stored value.
            refreshAutoStopOrMuteSummary(listPreference);
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener runs before the new value is stored, so the summary is built
                    // from newValue rather than getValue().
                    updateListPreferenceSummary(listPreference, (String) newValue);
                    return true;
                }
            });
        }

        Preference keyAutoScreenRotation = findPreference("keyAutoScreenRotation");
        if (keyAutoScreenRotation != null) {
            keyAutoScreenRotation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // getActivity() can be null here. The orientation change is then skipped, but true is
                    // still returned.
                    ActivityMain activityMain = (ActivityMain) getActivity();
                    if (activityMain != null) {
                        activityMain.setAutoScreenRotation((Boolean) newValue);
                    }
                    return true;
                }
            });
        }

        Preference keyPrivacyOptions = findPreference("keyPrivacyOptions");
        if (keyPrivacyOptions != null) {
            // Hidden unless the ads consent state reports that a privacy options entry is
            // required.
            keyPrivacyOptions.setVisible(InterstitialAds.getInstance(getActivity()).isPrivacyOptionsRequired());
        }
    }

    /**
     * Runs from both onCreatePreferences and onResume. The title and summary therefore follow the
     * current membership state each time onResume runs, not only when the preferences are built.
     */
    private void updateVipMembershipPreference() {
        Preference preference = findPreference("keyVipMembership");
        if (preference != null) {
            boolean isVip = BillingManager.getInstance(getContext()).isVip();
            if (isVip) {
                preference.setTitle(getResources().getString(R.string.settings_title_vip_membership_manage));
                preference.setSummary(getResources().getString(R.string.settings_summary_vip_membership_manage));
            } else {
                preference.setTitle(getResources().getString(R.string.settings_title_vip_membership_try));
                preference.setSummary(getResources().getString(R.string.settings_summary_vip_membership_try));
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        String key = preference.getKey();

        FragmentActivity activity = getActivity();
        // Without an attached activity none of these actions can start, so the click goes to the
        // base class handling.
        if (activity != null) {

            switch (key) {

                case "keyPrivacyOptions":
                    // The dismiss callback ignores any FormError from the consent form.
                    InterstitialAds.getInstance(activity).showPrivacyOptionsForm(
                            new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(com.google.android.ump.FormError formError) {
                                    // Do nothing.
                                }
                            });
                    return true;

                case "keyVipMembership":
                    ActivityMultiRolePopup.launch(activity,
                            1,
                            getResources().getString(R.string.frag_subscription_title));
                    return true;

                case "keyBackupRestore":
                    ActivityMultiRolePopup.launch(activity,
                            2,
                            getResources().getString(R.string.frag_backup_restore_title));
                    return true;

                case "keyAppAbout":
                    // The tag names the dialog within the fragment manager.
                    AppDialogFragment.showDialog(activity.getSupportFragmentManager(), AppDialogFragment.AboutApp,
                            "dialog_app_about");
                    return true;

                case "keyShowFaq":
                    CommonActionManager.openUrl(activity,
                            getResources().getString(R.string.settings_title_view_faq),
                            getResources().getString(R.string.app_faq_url)
                    );
                    return true;

                case "keySendFeedback":
                    CommonActionManager.sendFeedbackEmail(activity);
                    return true;

                case "keyShareApp":
                    // The store URL is appended directly after the share message text, with
                    // nothing in between.
                    CommonActionManager.shareText(activity,
                            getResources().getString(R.string.str_share_this_app_heading),
                            getResources().getString(R.string.str_share_this_app_message) +
                                    getResources().getString(R.string.app_store_url_browser)
                    );
                    return true;

                case "keyJoinBeta":
                    CommonActionManager.openUrl(activity,
                            getResources().getString(R.string.str_join_beta_heading),
                            getResources().getString(R.string.app_beta_testing_url)
                    );
                    return true;

                case "keyRateApp":
                    CommonActionManager.openUrl(activity,
                            getResources().getString(R.string.str_rate_this_app_heading),
                            getResources().getString(R.string.app_store_url_play_store)
                    );
                    return true;

                case "keyVisitFacebookPage":
                    CommonActionManager.openUrl(activity,
                            getResources().getString(R.string.str_visit_facebook_page),
                            getResources().getString(R.string.app_facebook_page_url)
                    );
                    return true;

                case "keyOurOtherApps":
                    CommonActionManager.openUrl(activity,
                            getResources().getString(R.string.str_our_other_apps),
                            getResources().getString(R.string.app_store_url_developer_page)
                    );
                    return true;
            }
        }

        // Keys not listed above reach the base class, which decides whether the click is handled.
        return super.onPreferenceTreeClick(preference);
    }
}
