/*
 * Exercises the metronome screen's song buttons, sound set buttons, sync delay sheet, share and
 * hard sync through clicks and touches on ActivityMain, checking the text on screen, the
 * MetronomeController engine and the SetListManager. setUp launches the app, applies the first
 * stored song to the engine and refreshes the metronome fragment, so each test starts on Slow
 * Ballad, song 1 of 4 at 72 BPM, with no unsaved edit. Dialogs are found by fragment tag, and
 * dialog() returns null when no fragment has the tag, which is how a closed or never-shown dialog
 * is checked. Every click and touch is followed by a looper idle.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.session.SetListManager;
import pg.app.libmetronomeengine.MetronomeController;

/** Song buttons, sound set, sync delay sheet, share and hard sync on the metronome screen. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    private ActivityMain a;

    @Before
    public void setUp() {
        a = StartApp.launch();
        // Start from the first song as stored (songs from assets/song_info.json), no unsaved edits.
        a.applySongToEngine();
        // The refresh makes the screen show the applied song before any test reads it.
        ActivityMain.refreshMetronomeFragment();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void touch(int id) {
        // A bare ACTION_DOWN; start/stop, sync and the beat counter are driven by touch in these
        // tests, not by click.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private View dialog(String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // The dialog's root view, or null when no fragment is added under the tag.
        return f == null ? null : f.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void clickIn(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MetronomeController engine() {
        return MetronomeController.getInstance();
    }

    @Test
    public void previousAndNextSong() {
        assertEquals("Slow Ballad", text(R.id.txtCurrentSongName));
        assertEquals("1", text(R.id.txtCurrentSongIndex));
        assertEquals("4", text(R.id.txtTotalSongCount));
        // Next changes both the labels and the engine: Rock Song's 120 BPM is applied too.
        click(R.id.imgBtnSongNext);
        assertEquals("Rock Song", text(R.id.txtCurrentSongName));
        assertEquals("2", text(R.id.txtCurrentSongIndex));
        assertEquals("120", text(R.id.txtCurrentTempo));
        assertEquals(120, engine().getTempoBpm());
        // Back past the first song wraps to the last.
        click(R.id.imgBtnSongPrevious);
        // From song 2 the first press goes to song 1 and the second wraps to song 4, Fast Shuffle,
        // whose 6/8 meter sets 6 beats per measure and a beat length of 8, shown as x/8.
        click(R.id.imgBtnSongPrevious);
        assertEquals("Fast Shuffle", text(R.id.txtCurrentSongName));
        assertEquals("4", text(R.id.txtCurrentSongIndex));
        assertEquals("x/8", text(R.id.btnToggleNoteDuration));
        assertEquals(160, engine().getTempoBpm());
        assertEquals(6, engine().getBeatsPerMeasure());
        assertEquals(8, engine().getBeatLength());
    }

    @Test
    public void unsavedChangeBlocksNavigationUntilDiscardedOrAutoSaved() {
        click(R.id.btnTempoIncrease1);
        // Raising the tempo from 72 to 73 marks the song unsaved, shown by the star before its
        // name.
        assertEquals("*Slow Ballad", text(R.id.txtCurrentSongName));
        // New song is blocked by the save dialog; Cancel keeps the change.
        click(R.id.imgBtnSongNew);
        // The count stays at 4, so New did not go ahead.
        assertEquals("4", text(R.id.txtTotalSongCount));
        clickIn(dialog("dialog_song_save"), R.id.dialogButtonCancel);
        assertNull(dialog("dialog_song_save"));
        assertEquals("*Slow Ballad", text(R.id.txtCurrentSongName));
        // Next is blocked the same way: the save dialog opens and the index stays at 1.
        click(R.id.imgBtnSongNext);
        View save = dialog("dialog_song_save");
        assertEquals("Save Song", text(save, R.id.txtTitle));
        assertEquals("1", text(R.id.txtCurrentSongIndex));

        // Discard restores the stored 72 BPM both on screen and in the engine.
        clickIn(save, R.id.dialogButtonDiscard);
        assertEquals("All changes are discarded.", ShadowToast.getTextOfLatestToast());
        assertEquals("Slow Ballad", text(R.id.txtCurrentSongName));
        assertEquals("72", text(R.id.txtCurrentTempo));
        assertEquals(72, engine().getTempoBpm());

        // With auto-save on, the change is saved and the move goes ahead.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("keyAutoSaveChanges", true).commit();
        click(R.id.btnTempoIncrease1);
        click(R.id.imgBtnSongNext);
        assertEquals("Rock Song", text(R.id.txtCurrentSongName));
        // Song 0 was stored with 73 BPM under its old name before the move.
        assertEquals(73, SetListManager.getInstance().getSongAtIndex(0).getTempo());
        assertEquals("Slow Ballad", SetListManager.getInstance().getSongAtIndex(0).getTitle());
    }

    @Test
    public void newSongCopiesCurrentAndIsSelected() {
        // New copies the current song's values, here 72 BPM, under a numbered default name,
        // appends it as song 5 and selects it.
        click(R.id.imgBtnSongNew);
        assertEquals("Song - 001", text(R.id.txtCurrentSongName));
        assertEquals("5", text(R.id.txtCurrentSongIndex));
        assertEquals("5", text(R.id.txtTotalSongCount));
        assertEquals("72", text(R.id.txtCurrentTempo));
        assertEquals("Song Song - 001 created.", ShadowToast.getTextOfLatestToast());
        assertTrue(SetListManager.getInstance().isSongInAllSongs("Song - 001"));
    }

    @Test
    public void saveChangedSongChecksName() {
        click(R.id.btnTempoIncrease1);
        // With an unsaved change, Save opens the save dialog; with none it opens the rename
        // dialog, as renameUnchangedSong shows.
        click(R.id.imgBtnSongSave);
        View d = dialog("dialog_song_save");
        EditText name = d.findViewById(R.id.editTextNewName);
        View ok = d.findViewById(R.id.dialogButtonOk);
        View error = d.findViewById(R.id.txtErrorMessage);
        assertEquals("Slow Ballad", name.getText().toString());

        name.setText("  ");
        assertEquals("The name cannot be empty.", text(d, R.id.txtErrorMessage));
        assertFalse(ok.isEnabled());
        name.setText("Waltz");
        assertEquals("This name is already in use.", text(d, R.id.txtErrorMessage));
        assertFalse(ok.isEnabled());
        name.setText("All Songs");
        // "All Songs" is refused as well, though no song has that name.
        assertFalse(ok.isEnabled());
        // Its own name is no duplicate.
        name.setText("Slow Ballad");
        assertTrue(ok.isEnabled());
        assertEquals(View.GONE, error.getVisibility());

        // Spaces are trimmed; the song keeps index 0 with its new name and 73 BPM, and no song is
        // added, so the count stays 4.
        name.setText(" Ballad 73 ");
        clickIn(d, R.id.dialogButtonOk);
        assertNull(dialog("dialog_song_save"));
        assertEquals("Song saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ballad 73", text(R.id.txtCurrentSongName));
        assertEquals("Ballad 73", SetListManager.getInstance().getSongAtIndex(0).getTitle());
        assertEquals(73, SetListManager.getInstance().getSongAtIndex(0).getTempo());
        assertEquals(73, engine().getTempoBpm());
        assertEquals("4", text(R.id.txtTotalSongCount));
    }

    @Test
    public void renameUnchangedSong() {
        click(R.id.imgBtnSongSave);
        // No change is pending, so Save shows the rename dialog.
        View d = dialog("dialog_song_rename");
        assertEquals("Rename Song", text(d, R.id.txtTitle));
        EditText name = d.findViewById(R.id.editTextNewName);
        // Rock Song is taken, so OK is disabled.
        name.setText("Rock Song");
        assertFalse(d.findViewById(R.id.dialogButtonOk).isEnabled());
        name.setText("Ballad");
        clickIn(d, R.id.dialogButtonOk);
        assertEquals("Song renamed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ballad", SetListManager.getInstance().getSongAtIndex(0).getTitle());
        assertFalse(SetListManager.getInstance().isSongInAllSongs("Slow Ballad"));
        // A rename is no unsaved change.
        assertEquals("Ballad", text(R.id.txtCurrentSongName));
        click(R.id.imgBtnSongNext);
        assertEquals("Rock Song", text(R.id.txtCurrentSongName));
    }

    @Test
    public void deleteSongButNotTheLast() {
        click(R.id.imgBtnSongDelete);
        View d = dialog("dialog_song_delete");
        assertEquals("Slow Ballad", text(d, R.id.txtArtifactName));
        assertEquals("Delete", text(d, R.id.dialogButtonYes));
        // Deleting song 1 selects the song that moves into its place, Rock Song, and applies its
        // 120 BPM.
        clickIn(d, R.id.dialogButtonYes);
        assertEquals("Song deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(R.id.txtTotalSongCount));
        assertEquals("Rock Song", text(R.id.txtCurrentSongName));
        assertFalse(SetListManager.getInstance().isSongInAllSongs("Slow Ballad"));
        assertEquals(120, engine().getTempoBpm());

        // Two more deletes remove Rock Song and then Waltz, leaving Fast Shuffle alone.
        for (int i = 0; i < 2; i++) {
            click(R.id.imgBtnSongDelete);
            clickIn(dialog("dialog_song_delete"), R.id.dialogButtonYes);
        }
        assertEquals("1", text(R.id.txtTotalSongCount));
        // With one song left, Delete shows the unable dialog instead, and the song stays.
        click(R.id.imgBtnSongDelete);
        assertNull(dialog("dialog_song_delete"));
        clickIn(dialog("dialog_song_delete_unable"), R.id.dialogButtonGotIt);
        assertNull(dialog("dialog_song_delete_unable"));
        assertEquals("Fast Shuffle", text(R.id.txtCurrentSongName));
        assertEquals(1, SetListManager.getInstance().getAllSongCount());
    }

    @Test
    public void soundSetPreviousAndNextWrap() {
        assertEquals("Drum Kit", text(R.id.txtSoundPackName));
        // The presses walk the cycle Wood, Drum Kit, Default in both directions.
        click(R.id.imgBtnAudioPatchNext);
        assertEquals("Default", text(R.id.txtSoundPackName));
        click(R.id.imgBtnAudioPatchPrevious);
        click(R.id.imgBtnAudioPatchPrevious);
        assertEquals("Wood", text(R.id.txtSoundPackName));
        click(R.id.imgBtnAudioPatchNext);
        assertEquals("Drum Kit", text(R.id.txtSoundPackName));
    }

    @Test
    public void syncDelaySheetSplitsAndSetsDelay() {
        // Set before the sheet opens so it shows the split of -250 ms: coarse progress 6 as -200
        // ms and fine progress 49 as -50 ms.
        engine().setSyncDelayMilliSec(-250);
        click(R.id.imgBtnSyncDelayAdjust);
        View d = dialog("dialog_sync_delay_adjust");
        SeekBar coarse = d.findViewById(R.id.seekSyncDelayAdjustCoarse);
        SeekBar fine = d.findViewById(R.id.seekSyncDelayAdjustFine);
        assertEquals(6, coarse.getProgress());
        assertEquals(49, fine.getProgress());
        assertEquals("-200 ms", text(d, R.id.txtCurrentSyncDelayCoarseMs));
        assertEquals("-50 ms", text(d, R.id.txtCurrentSyncDelayFineMs));
        assertEquals("-250 ms", text(d, R.id.txtTotalSyncDelayMs));

        // Coarse progress 10 shows 200 ms, 100 ms per step from 6's -200; the engine takes the new
        // total 200 - 50 = 150 ms as soon as the bar moves.
        coarse.setProgress(10);
        assertEquals("200 ms", text(d, R.id.txtCurrentSyncDelayCoarseMs));
        assertEquals(150, engine().getSyncDelayMilliSec());
        // Fine progress 79 shows -20 ms, one millisecond per step from 49's -50, so the total
        // becomes 200 - 20 = 180 ms.
        fine.setProgress(79);
        assertEquals("-20 ms", text(d, R.id.txtCurrentSyncDelayFineMs));
        assertEquals("180 ms", text(d, R.id.txtTotalSyncDelayMs));
        assertEquals(180, engine().getSyncDelayMilliSec());

        // Reset zeroes both parts and the engine's delay.
        clickIn(d, R.id.btnReset);
        assertEquals("0 ms", text(d, R.id.txtTotalSyncDelayMs));
        assertEquals(0, engine().getSyncDelayMilliSec());
    }

    @Test
    public void shareSongText() {
        // Previous from song 1 wraps to Fast Shuffle, the song whose values the shared text lists.
        click(R.id.imgBtnSongPrevious);
        click(R.id.imgBtnShareCurrentSong);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share song", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Name first, then tempo, meter, pattern and accents, each on its own line indented by two
        // spaces.
        assertEquals("Song: Fast Shuffle\n  Tempo: 160 BPM\n  Meter: 6/8\n  Pattern: X - X\n  Accents: 1,4",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Lets the engine's beats reach the screen until it shows the measure, for at most ms. */
    private String measureWithin(String measure, long ms) throws InterruptedException {
        // Polls by wall clock because the engine's beats arrive over real time; each pass sleeps
        // 20 ms and idles so posted beat updates reach the view, and the last text is returned
        // even on timeout so the assert shows it.
        long end = System.currentTimeMillis() + ms;
        while (!text(R.id.textCurrentMeasure).equals(measure) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return text(R.id.textCurrentMeasure);
    }

    /** Hard sync: SYNC or the beat counter, while playing, restarts the count with the song's values. */
    @Test
    public void hardSyncRestartsTheCount() throws InterruptedException {
        // A 2/4 measure at the song's 72 BPM lasts about 1.7 s, so the count reaches measure 2
        // well inside the 5 second wait.
        click(R.id.btnMeter2by4);
        touch(R.id.llBtnStartStop);
        // The same steps run once through SYNC and once through the beat counter.
        for (int id : new int[] {R.id.llBtnSync, R.id.textCurrentBeat}) {
            assertEquals("2", measureWithin("2", 5000));
            // Tempo raised to 200, so the sync's return to 72 shows it reloads the song's values.
            engine().setTempoBpm(200);
            touch(id);
            // Within 300 ms the count is back at measure 1, beat 1, and the engine keeps running.
            assertEquals("1", measureWithin("1", 300));
            assertEquals("1", text(R.id.textCurrentBeat));
            assertEquals(72, engine().getTempoBpm());
            assertTrue(engine().isRunning());
        }
        // Stopped so the shared engine does not keep running into later tests.
        engine().stop();
    }
}
