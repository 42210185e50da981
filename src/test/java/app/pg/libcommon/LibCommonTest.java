/*
 * Robolectric tests of the shared library's screens and controls. They cover the VIP settings row
 * opening the subscription activity in both the unpaid and the VIP state, and the web view
 * activity's title, page loading, text zoom steps and back handling. They also cover an increment
 * and decrement preference that clamps and saves its value. Each test drives real clicks and idles
 * the main looper so posted work runs before the checks.
 */
package app.pg.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.pg.libcommon.activity.ActivitySubscription;
import app.pg.libcommon.activity.ActivityWebView;
import app.pg.libcommon.view.PgIncDecPreference;
import app.pg.stagemetronome.ActivityMain;
import app.pg.stagemetronome.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7 / job 17: the library's two activities and its preference controls. */
@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    @After
    public void tearDown() {
        // Clears the VIP flag that some tests set, so the next test starts as an unpaid user.
        billing.BillingManager.setVipForTest(false);
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and posted view
        // updates, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(AppCompatActivity host, Class<?> cls) {
        // Pops the oldest start that the host recorded and fails unless it targets cls; each call
        // uses up one recorded start.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void openSettings(ActivityMain main, int id) {
        // Idling after the click lets navigation finish before the test reads the new screen.
        main.findViewById(id).performClick();
        idle();
    }

    /** The VIP row of the app's settings: unlock (unpaid) or manage (VIP) opens the subscription screen. */
    @Test
    public void vipMembershipPreferenceOpensSubscriptionScreen() {
        ActivityMain main = StartApp.launch();
        openSettings(main, R.id.navigation_settings);
        // In the unpaid state the title offers the upgrade and only the unlock button is shown.
        assertEquals("Upgrade to VIP", ((TextView) main.findViewById(R.id.txtVipMembershipTitle)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnManageVipMembership).getVisibility());
        main.findViewById(R.id.btnUnlockVipMembership).performClick();
        Intent intent = started(main, ActivitySubscription.class);

        // The recorded intent is replayed into a newly built activity, because Robolectric records
        // starts but does not perform them.
        ActivitySubscription sub = Robolectric.buildActivity(ActivitySubscription.class, intent).setup().get();
        idle();
        assertEquals("VIP Membership", sub.getSupportActionBar().getTitle().toString());
        assertEquals("Become a VIP", ((TextView) sub.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.llBtnGrpForNonVip).getVisibility());
        // Back through the dispatcher must close the subscription screen.
        sub.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(sub.isFinishing());

        // Leaving settings and coming back makes the screen show the row again, this time under
        // the VIP flag.
        billing.BillingManager.setVipForTest(true);
        openSettings(main, R.id.navigation_main_default);
        openSettings(main, R.id.navigation_settings);
        assertEquals("You are a VIP", ((TextView) main.findViewById(R.id.txtVipMembershipTitle)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnUnlockVipMembership).getVisibility());
        main.findViewById(R.id.btnManageVipMembership).performClick();
        // Manage opens the same subscription activity that unlock does.
        started(main, ActivitySubscription.class);
    }

    /** A page on this machine under its title; zoom in/out by 10 (never below 10), kept for the next start; back. */
    @Test
    public void webViewShowsPageZoomsAndGoesBack() {
        // A bare AppCompatActivity is enough as the caller, since only the intent it records
        // matters.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String url = host.getString(app.pg.stagemetronome.R.string.app_faq_url);
        ActivityWebView.start(host, "FAQ", url);
        Intent intent = started(host, ActivityWebView.class);
        ActivityController<ActivityWebView> c = Robolectric.buildActivity(ActivityWebView.class, intent).setup();
        ActivityWebView web = c.get();
        ShadowWebView sw = shadowOf(web.webView);
        assertEquals("FAQ", web.getSupportActionBar().getTitle().toString());
        assertEquals(url, sw.getLastLoadedUrl());
        // Text zoom starts at 100 percent when no zoom has been kept.
        assertEquals(100, web.webView.getSettings().getTextZoom());
        // The shadow web view loads nothing, so the page callbacks are called by hand: the
        // progress bar shows while a page loads and hides once it has finished.
        sw.getWebViewClient().onPageStarted(web.webView, url, null);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        sw.getWebViewClient().onPageFinished(web.webView, url);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // Each zoom step is 10, so 100 becomes 110.
        shadowOf(web).clickMenuItem(R.id.id_action_zoom_in);
        assertEquals(110, web.webView.getSettings().getTextZoom());
        // Eleven zoom-outs from 110 would go below zero; ten steps reach 10 and the eleventh stays
        // at the floor.
        for (int k = 0; k < 11; k++) {
            shadowOf(web).clickMenuItem(R.id.id_action_zoom_out);
        }
        assertEquals(10, web.webView.getSettings().getTextZoom());
        // One more zoom-in gives 20, which must outlive destroying the activity.
        shadowOf(web).clickMenuItem(R.id.id_action_zoom_in);
        c.pause().stop().destroy();

        // A new activity built from the same intent must start at the kept zoom of 20.
        web = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        assertEquals(20, web.webView.getSettings().getTextZoom());
        sw = shadowOf(web.webView);
        // With history available, back goes one page back and the activity stays open.
        sw.setCanGoBack(true);
        web.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no history left, clicking the toolbar's ImageButton child must finish the activity.
        sw.setCanGoBack(false);
        androidx.appcompat.widget.Toolbar bar = web.findViewById(R.id.id_toolbar);
        for (int k = 0; k < bar.getChildCount(); k++) {
            if (bar.getChildAt(k) instanceof android.widget.ImageButton) {
                bar.getChildAt(k).performClick(); // the toolbar's up arrow acts as back
            }
        }
        assertTrue(web.isFinishing());
    }

    /** The smallest host for a PgIncDecPreference with bounds 0..3 (the app's screens hold none). */
    public static class IncDecHost extends PreferenceFragmentCompat {
        /**
         * Builds the screen in code with a single preference whose bounds come from attributes,
         * min 0 and max 3, under the key keyCount so the test can seed and read its stored value.
         */
        @Override
        public void onCreatePreferences(Bundle state, String rootKey) {
            Context ctx = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(ctx);
            PgIncDecPreference p = new PgIncDecPreference(ctx, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.minValue, "0").addAttribute(R.attr.maxValue, "3").build());
            p.setKey("keyCount");
            p.setTitle("Count");
            screen.addPreference(p);
            setPreferenceScreen(screen);
        }
    }

    /** A stored value out of bounds is clamped; the buttons step by one, stop at the bounds and persist. */
    @Test
    public void incDecPreferenceClampsAndPersists() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
        // The seed of 7 lies above the max of 3; commit writes it synchronously, before the
        // fragment reads it.
        prefs.edit().putInt("keyCount", 7).commit();
        // commitNow attaches the fragment at once, so the preference is bound before the checks
        // run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IncDecHost()).commitNow();
        idle();
        TextView value = host.findViewById(R.id.pref_value);
        assertEquals("Count", ((TextView) host.findViewById(R.id.pref_title)).getText().toString());
        // Binding clamps 7 down to 3 and writes the clamped value back to storage.
        assertEquals("3", value.getText().toString());
        assertEquals(3, prefs.getInt("keyCount", -1));

        // Incrementing at the max leaves the value at 3.
        host.findViewById(R.id.prefincdec_inc).performClick();
        idle();
        assertEquals(3, prefs.getInt("keyCount", -1));
        // Five decrements from 3 pass through 2 and 1 to 0, and the last two stay at 0.
        for (int k = 0; k < 5; k++) {
            host.findViewById(R.id.prefincdec_dec).performClick();
            idle();
        }
        assertEquals(0, prefs.getInt("keyCount", -1));
        // One increment from 0 gives 1, both on screen and in storage.
        host.findViewById(R.id.prefincdec_inc).performClick();
        idle();
        assertEquals("1", ((TextView) host.findViewById(R.id.pref_value)).getText().toString());
        assertEquals(1, prefs.getInt("keyCount", -1));
    }
}
