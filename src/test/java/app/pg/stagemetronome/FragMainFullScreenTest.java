/*
 * Robolectric tests for the full-screen page, which is opened through the bottom navigation and
 * read through its own root view. openFullScreen must run first in each test, since it launches
 * the activity, loads the first song as the saved current song and locates the page's view. Tests
 * check the song counter and the previous/next names, which wrap round the set list. They also
 * cover how an unsaved edit blocks moving on unless auto-save is set, start/stop and the beat
 * area, and the mute and flash toggles with their toasts. The shared engine is stopped after each
 * test.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import androidx.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.session.SetListManager;
import pg.app.libmetronomeengine.MetronomeController;

/** Job 9: the full-screen page, reached through the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class FragMainFullScreenTest {

    private ActivityMain activity;
    /**
     * Root view of the full-screen page; lookups go through it, not the activity, so ids are found
     * on this page only.
     */
    private View page;

    @After
    public void tearDown() {
        // Stops unconditionally, since several tests start the shared engine.
        MetronomeController.getInstance().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFullScreen() {
        activity = StartApp.launch();
        // A first start caches no song ("Unknown"); take the first song as saved, as applySongToEngine does.
        SetListManager.getInstance().updateCurrentSong();
        // The page is reached the way a user would, and the action bar title confirms the
        // navigation happened.
        activity.findViewById(R.id.navigation_main_full_screen).performClick();
        idle();
        assertEquals("Full Screen", activity.getSupportActionBar().getTitle().toString());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The container holds a host fragment whose primary navigation child is the page now
        // shown.
        page = host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private String text(int id) {
        View v = page.findViewById(id);
        if (v instanceof TextSwitcher) {
            // Robolectric's ViewAnimator shadow keeps its own displayed child, so TextSwitcher.setText
            // always writes the child that getNextView names.
            v = ((TextSwitcher) v).getNextView();
        }
        return ((TextView) v).getText().toString();
    }

    private String title(int index) {
        // Titles are read from the set list, so the expected text follows its actual songs.
        return SetListManager.getInstance().getSongAtIndex(index).getTitle();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private void touch(int id) {
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1, 1); the start/stop control and the beat area act on touch-down.
        page.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    private void assertNames(int index) {
        int n = SetListManager.getInstance().getSongCount();
        // The counter is one-based: index 0 of n songs shows "(1/n)" before the title.
        assertEquals("(" + (index + 1) + "/" + n + ") " + title(index), text(R.id.txtCurrentSongName));
        // Adding n before taking the remainder keeps index 0 from going to -1: with n = 5, the
        // song before index 0 is index 4.
        assertEquals(title((index + n - 1) % n), text(R.id.vtxtPreviousSongName));
        // The last song's next name wraps to index 0.
        assertEquals(title((index + 1) % n), text(R.id.vtxtNextSongName));
    }

    @Test
    public void songNamesAndPreviousNextWrapAround() {
        openFullScreen();
        int n = SetListManager.getInstance().getSongCount();
        // At least three songs keep previous, current and next all different.
        assertTrue(n >= 3);
        assertNames(0);

        click(R.id.imgBtnSongNext);
        assertNames(1);
        // Moving to a song also loads its tempo into the engine.
        assertEquals(SetListManager.getInstance().getSongAtIndex(1).getTempo(),
                MetronomeController.getInstance().getTempoBpm());

        click(R.id.imgBtnSongPrevious);
        click(R.id.imgBtnSongPrevious);
        // From index 1, two steps back go to 0 and then wrap to n - 1.
        assertNames(n - 1);
        click(R.id.imgBtnSongNext);
        // Next from the last song wraps to the first.
        assertNames(0);
    }

    @Test
    public void unsavedSongStopsPreviousNextUnlessAutoSave() {
        openFullScreen();
        String first = title(0);
        SetListManager.getInstance().getCurrentSongValue().setTitle("Edited");
        // The title is changed on the current song object itself, then the page is redrawn to show
        // the unsaved mark.
        ActivityMain.refreshMetronomeFragment();
        // The asterisk comes before the counter on this page.
        assertEquals("*(1/" + SetListManager.getInstance().getSongCount() + ") " + first, text(R.id.txtCurrentSongName));

        // Auto-save off: the save dialog opens and the song stays.
        click(R.id.imgBtnSongNext);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_song_save"));
        // The index stays 0, so the page did not move while the save dialog was open.
        assertEquals(0, SetListManager.getInstance().getCurrentSongIndex());

        // Auto-save on: the song is saved under the edited title, then the page moves on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keyAutoSaveChanges", true).commit();
        click(R.id.imgBtnSongPrevious);
        int n = SetListManager.getInstance().getSongCount();
        // Index 0 now holds the edited title, and moving back from 0 wrapped to the last song.
        assertEquals("Edited", title(0));
        assertNames(n - 1);
    }

    @Test
    public void startStopButtonAndBeatArea() throws Exception {
        openFullScreen();
        MetronomeController.getInstance().setTempoBpm(300);
        touch(R.id.llBtnStartStop);
        assertTrue(MetronomeController.getInstance().isRunning());
        assertEquals("STOP", text(R.id.txtStartStopBtnCaption));

        // Beats reach the page's beat number.
        long end = System.currentTimeMillis() + 5000;
        while (text(R.id.textCurrentBeat).equals("0") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(text(R.id.textCurrentBeat).equals("0"));

        // The area below the beat number restarts the count (hard sync) while running...
        touch(R.id.flBelowTextCurrentBeat);
        // Touching the beat area while running leaves the engine running.
        assertTrue(MetronomeController.getInstance().isRunning());

        touch(R.id.llBtnStartStop);
        assertFalse(MetronomeController.getInstance().isRunning());
        assertEquals("START", text(R.id.txtStartStopBtnCaption));

        // ...and starts it while stopped.
        touch(R.id.flBelowTextCurrentBeat);
        assertTrue(MetronomeController.getInstance().isRunning());
    }

    @Test
    public void muteAndFlashToggles() {
        openFullScreen();
        // Sound starts unmuted, so the first click mutes.
        assertFalse(MetronomeController.getInstance().isMuted());

        click(R.id.imgBtnMuteToggle);
        assertTrue(MetronomeController.getInstance().isMuted());
        // The mute button changes the engine and the stored play-sound preference together.
        assertFalse(FragSettings.isPlaySound(activity));
        assertEquals("Sound muted", ShadowToast.getTextOfLatestToast());
        // The pressed round background marks the toggle as on.
        assertEquals(R.drawable.btn_round_bg_pressed,
                shadowOf(page.findViewById(R.id.imgBtnMuteToggle).getBackground()).getCreatedFromResId());

        click(R.id.imgBtnMuteToggle);
        assertFalse(MetronomeController.getInstance().isMuted());
        assertTrue(FragSettings.isPlaySound(activity));
        assertEquals("Sound unmuted", ShadowToast.getTextOfLatestToast());

        // Flash starts off, so the first click enables it.
        click(R.id.imgBtnFlashToggle);
        assertTrue(FragSettings.isFlashScreenWithBeat(activity));
        assertEquals("Flash screen enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_round_bg_pressed,
                shadowOf(page.findViewById(R.id.imgBtnFlashToggle).getBackground()).getCreatedFromResId());

        click(R.id.imgBtnFlashToggle);
        assertFalse(FragSettings.isFlashScreenWithBeat(activity));
        assertEquals("Flash screen disabled", ShadowToast.getTextOfLatestToast());
    }
}
