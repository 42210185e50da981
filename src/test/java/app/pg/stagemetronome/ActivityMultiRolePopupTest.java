/*
 * Robolectric tests of the popup activity in both roles. They cover the subscription screen for
 * unpaid and VIP users, and backup and restore, which asks unpaid users to become VIP and lets a
 * VIP export the song data to a document and import it back. open starts the main activity,
 * launches the popup from it and builds the popup from the recorded intent. pick clicks a button
 * and answers the document picker with a chosen result code and uri.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

import app.session.SetListManager;
import app.session.Song;
import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityMultiRolePopupTest {

    /**
     * Set by open and read by the shown and text helpers.
     */
    private ActivityMultiRolePopup popup;

    @After
    public void tearDown() {
        // Clears the VIP flag so the next test starts as an unpaid user.
        BillingManager.setVipForTest(false);
    }

    /** Starts the app and opens the popup of the role the way the settings screen does. */
    private ActivityController<ActivityMultiRolePopup> open(int role, String title) {
        ActivityMain main = StartApp.launch();
        ActivityMultiRolePopup.launch(main, role, title);
        ActivityController<ActivityMultiRolePopup> c = Robolectric.buildActivity(
                ActivityMultiRolePopup.class, shadowOf(main).getNextStartedActivity()).setup();
        popup = c.get();
        idle();
        // The popup's own start is recorded among the started-for-result too; drop it.
        while (shadowOf(popup).getNextStartedActivityForResult() != null);
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shown(int id) {
        // Returns the visibility constant, such as View.GONE, rather than whether the view is
        // actually on screen.
        return popup.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidSubscriptionOffersVipAndBackArrowCloses() {
        open(1, "VIP Membership");
        // The bar title must equal the subscription title resource's text.
        assertEquals(popup.getString(R.string.frag_subscription_title), popup.getSupportActionBar().getTitle());
        assertEquals(popup.getString(R.string.str_become_vip), text(R.id.txtHeading));
        assertEquals(popup.getString(R.string.str_vip_benefits), text(R.id.txtVipBenefitsHeading));
        // The unpaid layout shows the buy group and hides both the manage button and the detail
        // block.
        assertEquals(View.VISIBLE, shown(R.id.llBtnGrpForNonVip));
        assertEquals(View.GONE, shown(R.id.btnManageSubscription));
        assertEquals(View.GONE, shown(R.id.llSubscriptionDetail));
        // No store offers products here: the message says so and no buy button shows.
        assertEquals(View.VISIBLE, shown(R.id.txtEmptySubscriptionOptionsMessage));
        assertEquals(View.GONE, shown(R.id.txtTermsAndConditions));
        assertEquals(View.GONE, shown(R.id.btnSubscribe1Month));
        assertEquals(View.GONE, shown(R.id.btnSubscribeLifetime));

        // The toolbar's ImageButton child is its navigation arrow, which goes through
        // NavigationClickListener to the back dispatcher.
        ViewGroup toolbar = popup.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void vipStatusShowsOnResumeAndManageOpensStorePage() {
        ActivityController<ActivityMultiRolePopup> c = open(1, "VIP Membership");
        // Pausing and resuming around the flag change checks that the screen refreshes its VIP
        // state when it resumes.
        c.pause();
        BillingManager.setVipForTest(true);
        c.resume();
        idle();
        assertEquals(popup.getString(R.string.str_you_are_vip), text(R.id.txtHeading));
        assertEquals(popup.getString(R.string.str_your_entitlements), text(R.id.txtVipBenefitsHeading));
        assertEquals(View.GONE, shown(R.id.llBtnGrpForNonVip));
        assertEquals(View.GONE, shown(R.id.txtEmptySubscriptionOptionsMessage));
        // No expiry date is known: the detail block hides, the manage button stays.
        assertEquals(View.GONE, shown(R.id.llSubscriptionDetail));
        // isShown also needs every parent to be visible, which is stronger than a visibility
        // check.
        assertTrue(popup.findViewById(R.id.btnManageSubscription).isShown());

        popup.findViewById(R.id.btnManageSubscription).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With an empty sku, the address ends in ?sku=&package= followed by the app's package
        // name.
        assertEquals(popup.getString(R.string.app_subscription_detail_url) + "?sku=&package=app.pg.stagemetronome",
                view.getDataString());
    }

    @Test
    public void unpaidBackupAndRestoreAskToBecomeVip() {
        open(2, "Backup and Restore");
        assertEquals(popup.getString(R.string.frag_backup_restore_title), popup.getSupportActionBar().getTitle());
        // Both buttons behave the same way for an unpaid user.
        for (int button : new int[] {R.id.btnBackup, R.id.btnRestore}) {
            popup.findViewById(button).performClick();
            idle();
            DialogFragment dialog = (DialogFragment) popup.getSupportFragmentManager().findFragmentByTag("DialogBecomeVip");
            assertTrue(dialog.getDialog().isShowing());
            // No document picker is started for an unpaid user.
            assertNull(shadowOf(popup).getNextStartedActivityForResult());
            // Become VIP must remove the dialog, so the next button in the loop opens a fresh one.
            dialog.getView().findViewById(R.id.dialogButtonBecomeVip).performClick();
            idle();
            assertNull(popup.getSupportFragmentManager().findFragmentByTag("DialogBecomeVip"));
        }
    }

    /** Clicks the button and answers the document picker it starts with uri. */
    private Intent pick(int button, int resultCode, Uri uri) {
        popup.findViewById(button).performClick();
        idle();
        // Answers the recorded picker request with the result code and a data intent holding uri,
        // which may be null.
        ShadowActivity.IntentForResult request = shadowOf(popup).getNextStartedActivityForResult();
        shadowOf(popup).receiveResult(request.intent, resultCode, new Intent().setData(uri));
        idle();
        // Returns the request so tests can check its action and type.
        return request.intent;
    }

    @Test
    public void vipExportThenImportRestoresSongsAndSetLists() {
        // VIP is set before open, so the screen starts in the VIP state.
        BillingManager.setVipForTest(true);
        open(2, "Backup and Restore");
        SetListManager slm = SetListManager.getInstance();
        slm.addSetList("Gig");
        slm.selectSetListNamed("Gig");
        // A song with tempo 72 and accents on beats 0 and 2, to be found again after the round
        // trip.
        slm.addSongToAllSongs(Song.create("Ballad", 3, 4, 11, 72, new boolean[] {true, false, true}));
        int songs = slm.getAllSongCount();
        int lists = slm.getSetListCount();

        Uri file = Uri.parse("content://app.pg.test/backup.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow resolver hands out this stream for the uri, so the backup bytes are collected
        // in memory.
        shadowOf(popup.getContentResolver()).registerOutputStream(file, out);
        Intent create = pick(R.id.btnBackup, Activity.RESULT_OK, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/json", create.getType());
        // The suggested file name carries date and time stamps of 8 and 6 digits.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("StageMetronomeBackup_\\d{8}_\\d{6}\\.json"));
        assertEquals("Backup file saved successfully", ShadowToast.getTextOfLatestToast());

        // Removing the set list and the last song of the first list gives the restore something to
        // bring back.
        slm.removeSetList("Gig");
        slm.selectSetList(0);
        slm.removeSong(slm.getSongCount() - 1);
        assertFalse(slm.hasSetListNamed("Gig"));

        // The document comes in two parts, as a provider's stream may deliver it.
        byte[] backup = out.toByteArray();
        // Split after 10 bytes, the file can only be restored if the reader keeps reading until
        // the stream ends instead of relying on one read.
        shadowOf(popup.getContentResolver()).registerInputStream(file, new SequenceInputStream(
                new ByteArrayInputStream(backup, 0, 10), new ByteArrayInputStream(backup, 10, backup.length - 10)));
        Intent open = pick(R.id.btnRestore, Activity.RESULT_OK, file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The counts in the toast match the totals taken before the backup.
        assertEquals(songs + " song(s) and " + lists + " set-list(s) restored successfully", ShadowToast.getTextOfLatestToast());

        // The restored lists are saved: a fresh load still has them.
        slm.load(popup);
        assertTrue(slm.isSongInAllSongs("Ballad"));
        assertTrue(slm.selectSetListNamed("Gig"));
        assertEquals("Ballad", slm.getSongAtIndex(0).getTitle());
        assertEquals(72, slm.getSongAtIndex(0).getTempo());
        // Accents are stored as the indexes of true beats, so {true, false, true} gives "0,2".
        assertEquals("0,2", slm.getSongAtIndex(0).accentsToString());
    }

    @Test
    public void brokenBackupFileOrCancelledPickerChangesNothing() {
        BillingManager.setVipForTest(true);
        open(2, "Backup and Restore");
        SetListManager slm = SetListManager.getInstance();
        slm.addSetList("Gig");
        int songs = slm.getAllSongCount();

        Uri file = Uri.parse("content://app.pg.test/broken.json");
        // The truncated JSON cannot be parsed.
        shadowOf(popup.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("{\"setLists\": [".getBytes()));
        pick(R.id.btnRestore, Activity.RESULT_OK, file);
        assertEquals("Error restoring backup file", ShadowToast.getTextOfLatestToast());
        // A failed restore leaves the set list and the song count as they were.
        assertTrue(slm.hasSetListNamed("Gig"));
        assertEquals(songs, slm.getAllSongCount());

        // A cancelled picker must show no toast, so the toast count is compared before and after.
        int toasts = ShadowToast.shownToastCount();
        pick(R.id.btnBackup, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
