/*
 * Robolectric tests that drive the main metronome screen of ActivityMain through clicks and raw
 * touch events. Each test checks that a change lands in three places at once: the current Song
 * from SetListManager, the MetronomeController singleton and the views. The screen updates through
 * posted main-looper work, so idle or idleFor runs after every action. Beat timing and tap tempo
 * need real Thread.sleep waits, because the engine and the tap reader go by real time. The engine
 * singleton outlives each test, so tearDown stops it.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SetListManager;
import app.session.Song;
import pg.app.libmetronomeengine.MetronomeController;

/** Metronome screen: start/stop, beats and times; tempo controls; meter, note length, pattern, accents. */
@RunWith(RobolectricTestRunner.class)
public class FragMainDefaultTest {

    /**
     * A fresh activity from setUp for each test; every view lookup goes through it.
     */
    private ActivityMain activity;
    /**
     * One shared engine instance for the whole run, so a metronome left running here would keep
     * ticking into later tests.
     */
    private final MetronomeController engine = MetronomeController.getInstance();

    @Before
    public void setUp() {
        activity = StartApp.launch();
    }

    @After
    public void tearDown() {
        // Stops only a running engine, so tests that never start it leave it untouched.
        if (engine.isRunning()) {
            engine.stop();
        }
    }

    /**
     * Runs every main-looper task that is due now, so work posted by click and touch handlers
     * reaches the views before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves Robolectric's looper clock forward by ms and runs the tasks that fall due, so repeat
     * timers and elapsed-time displays advance without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The result type is inferred from the assignment, so a wrong view type fails with
     * ClassCastException where the value is used.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Goes through the click listener, unlike touch, which reaches touch listeners.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Sends one event at x, with y fixed at 5 and equal down and event times. Start/stop, the seek
     * bar and the tap area react to these raw events rather than to clicks.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
        idle();
    }

    private static int bg(View v) {
        // Gives the drawable resource id the background was inflated from, so tests compare it
        // with R.drawable ids instead of inspecting pixels.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static Song song() {
        // The song currently loaded in the set list; tests write tempos into it directly and read
        // the results back from it.
        return SetListManager.getInstance().getCurrentSongValue();
    }

    /** Song, engine and screen all hold the tempo. */
    private void assertTempo(int bpm) {
        assertEquals(bpm, song().getTempo());
        assertEquals(bpm, engine.getTempoBpm());
        assertEquals(String.valueOf(bpm), text(R.id.txtCurrentTempo));
        // Progress is offset by 10 from the tempo, so progress 0 means 10 bpm and 120 bpm shows as
        // 110.
        assertEquals(bpm - 10, ((SeekBar) view(R.id.seekTempo)).getProgress());
    }

    /** Wall-clock time before and after each tap, as the tap tempo reads it. */
    private final long[] tapTimes = new long[6];
    /**
     * Counts entries written so far; two per tap, so three taps fill slots 0 to 5 in order and
     * later taps wrap round over the old slots.
     */
    private int taps;

    private void tap() {
        // Recorded before and after the down/up pair, so the instant the app reads for this tap
        // lies between the two values.
        tapTimes[taps++ % 6] = System.currentTimeMillis();
        touch(view(R.id.llTempoByTap), MotionEvent.ACTION_DOWN, 0);
        touch(view(R.id.llTempoByTap), MotionEvent.ACTION_UP, 0);
        tapTimes[taps++ % 6] = System.currentTimeMillis();
    }

    private static void assertBetween(long lo, long hi, int value) {
        // Inclusive at both ends; the message shows the value and both bounds when it fails.
        assertTrue(value + " not in " + lo + ".." + hi, value >= lo && value <= hi);
    }

    /** Job 4: start/stop; beats reach the lights and measure; session and total times. */
    @Test
    public void startStopShowsBeatsMeasureAndElapsedTimes() throws Exception {
        // Start/stop reacts to ACTION_DOWN on this layout, so one touch toggles it with no up
        // event.
        View startStop = view(R.id.llBtnStartStop);
        // 2/4 gives exactly two beat lights, which the lights array below relies on.
        click(R.id.btnMeter2by4);
        // Set on the song before starting; the engine is then expected to run at 400.
        song().setTempo(400);

        touch(startStop, MotionEvent.ACTION_DOWN, 0);
        assertTrue(engine.isRunning());
        assertEquals("STOP", text(R.id.txtStartStopBtnCaption));
        assertEquals(R.drawable.btn_bg_stop, bg(startStop));
        assertEquals(400, engine.getTempoBpm());

        // Real-time deadline, since the engine beats on its own clock; at 400 bpm a beat is 60000
        // / 400 = 150 ms, so measure 2 comes after about 300 ms.
        long end = System.nanoTime() + 5_000_000_000L;
        while (Integer.parseInt(text(R.id.textCurrentMeasure)) < 2 && System.nanoTime() < end) {
            Thread.sleep(50);
            // Runs the posted beat updates so the measure text can change between polls.
            idle();
        }
        // Checked again after the loop, so a timeout fails here rather than passing quietly.
        assertTrue(Integer.parseInt(text(R.id.textCurrentMeasure)) >= 2);
        int beat = Integer.parseInt(text(R.id.textCurrentBeat));
        assertEquals(engine.getCurrentBeat(), beat);
        TextView[] lights = {view(R.id.txtLight1), view(R.id.txtLight2)};
        // Beat 1 is accented by default.
        assertEquals(beat == 1 ? R.drawable.beat_light_on_accent : R.drawable.beat_light_on, bg(lights[beat - 1]));
        // With beat 2 lit, index 2 - 2 = 0 is light 1, which stays accented while off; with beat 1
        // lit, light 2 shows the plain off drawable.
        assertEquals(beat == 1 ? R.drawable.beat_light_off : R.drawable.beat_light_off_accent, bg(lights[2 - beat]));

        // Elapsed times run on the looper clock: 3500 ms shows as 0:03, so part seconds are
        // dropped.
        idleFor(3500);
        assertEquals("0:03", text(R.id.txtSessionElapseTime));
        assertEquals("0:03", text(R.id.txtTotalElapseTime));

        // A second touch-down stops the engine and resets the beat display and lights.
        touch(startStop, MotionEvent.ACTION_DOWN, 0);
        assertFalse(engine.isRunning());
        assertEquals("START", text(R.id.txtStartStopBtnCaption));
        assertEquals(R.drawable.btn_bg_start, bg(startStop));
        assertEquals("0", text(R.id.textCurrentBeat));
        assertEquals(R.drawable.beat_light_off_accent, bg(lights[0]));
        assertEquals(R.drawable.beat_light_off, bg(lights[1]));
        // Two more seconds while stopped leave the session time unchanged, so the timer halts on
        // stop.
        idleFor(2000);
        assertEquals("0:03", text(R.id.txtSessionElapseTime));

        // A new start begins a new session; the total keeps counting.
        touch(startStop, MotionEvent.ACTION_DOWN, 0);
        // The session time starts again from zero while the total carries on from 0:03.
        assertEquals("0:00", text(R.id.txtSessionElapseTime));
        assertEquals("0:03", text(R.id.txtTotalElapseTime));

        // Input is in seconds: 3725 s is 1 h 2 min 5 s; 125 s has no hour field and shows as 2:05.
        assertEquals("1:02:05", TimeFormatter.formatDuration(3725));
        assertEquals("2:05", TimeFormatter.formatDuration(125));
    }

    /** Job 5: seek bar drag, the ±1/±5 buttons with their limits, and a held +1/-5 repeating. */
    @Test
    public void tempoBySeekBarAndButtons() {
        SeekBar seek = view(R.id.seekTempo);
        // Three quarters of the track width inside the padding; with progress = tempo - 10, the
        // test expects this to land between 300 and 500 bpm.
        int x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 3 / 4;
        // Starts 40 px to the left and moves onto x, so the seek bar sees a drag that ends on x.
        touch(seek, MotionEvent.ACTION_DOWN, x - 40);
        touch(seek, MotionEvent.ACTION_MOVE, x);
        touch(seek, MotionEvent.ACTION_UP, x);
        int bpm = seek.getProgress() + 10;
        assertTrue("dragged to " + bpm, bpm > 300 && bpm < 500);
        assertTempo(bpm);
        assertEquals("Prestissimo", text(R.id.txtCurrentTempoName));

        // Pairs of button id and expected change: +5, +1, -1, -5, which brings the tempo back to
        // where the drag left it.
        int[] steps = {R.id.btnTempoIncrease5, 5, R.id.btnTempoIncrease1, 1, R.id.btnTempoDecrease1, -1, R.id.btnTempoDecrease5, -5};
        for (int i = 0; i < steps.length; i += 2) {
            bpm += steps[i + 1];
            click(steps[i]);
            assertTempo(bpm);
        }

        // 498 + 5 clamps to 500 instead of 503; further +1 and +5 clicks stay at 500.
        song().setTempo(498);
        click(R.id.btnTempoIncrease5);
        assertTempo(500);
        click(R.id.btnTempoIncrease1);
        click(R.id.btnTempoIncrease5);
        assertTempo(500);

        // 12 - 5 clamps at the floor of 10, and further decreases stay there.
        song().setTempo(12);
        click(R.id.btnTempoDecrease5);
        assertTempo(10);
        click(R.id.btnTempoDecrease1);
        click(R.id.btnTempoDecrease5);
        assertTempo(10);
        assertEquals("Larghissimo", text(R.id.txtCurrentTempoName));

        // Held buttons repeat every 100 ms until released or at the limit.
        Button plus1 = view(R.id.btnTempoIncrease1);
        // The button must read as pressed for the long click to keep repeating; setPressed(false)
        // below plays the release.
        plus1.setPressed(true);
        plus1.performLongClick();
        idleFor(350);
        plus1.setPressed(false);
        // The held +1 starts from 10, left by the floor checks, and 350 ms allows a few 100 ms
        // steps, so only a rise to at least 12 is asserted.
        int held = song().getTempo();
        assertTrue("held to " + held, held >= 12);
        // Half a second after release with no change shows the repeat has stopped.
        idleFor(500);
        assertTempo(held);

        Button minus5 = view(R.id.btnTempoDecrease5);
        // From 60, -5 every 100 ms reaches 10 after about 1000 ms. The other second of holding
        // must not go below the floor.
        song().setTempo(60);
        minus5.setPressed(true);
        minus5.performLongClick();
        idleFor(2000);
        assertTempo(10);
        minus5.setPressed(false);
    }

    /** Job 5: tap tempo from the real time between taps, smoothed; holding resets the series. */
    @Test
    public void tapTempo() throws Exception {
        View tapArea = view(R.id.llTempoByTap);
        // The first tap of a series only starts it.
        tap();
        // The song still holds the default 120 after a lone first tap.
        assertTempo(120);
        // Real sleeps, because the tap interval is measured in wall-clock time that idleFor does
        // not move.
        Thread.sleep(500);
        tap();
        int second = song().getTempo();
        Thread.sleep(600);
        tap();
        long[] t = tapTimes;
        // For each gap, lo runs from the end of one tap to the start of the next and hi from the
        // start of one to the end of the next, so the measured interval lies within lo..hi.
        long lo1 = t[2] - t[1], hi1 = t[3] - t[0], lo2 = t[4] - t[3], hi2 = t[5] - t[2];
        // The second tap takes the interval as is: 500 ms gives 120.
        assertBetween(60000 / hi1, 60000 / lo1, second);
        // Checks that the engine, label and seek bar match whatever tempo the song now holds.
        assertTempo(song().getTempo());
        // Later taps weigh the old interval 3/4: 500 then 600 ms gives 525 ms, 114.
        assertBetween(60000 / ((3 * hi1 + hi2) / 4), 60000 / ((3 * lo1 + lo2) / 4), song().getTempo());

        // Holding opens the tempo dialog and starts a new series; two quick taps clamp at 500.
        touch(tapArea, MotionEvent.ACTION_DOWN, 0);
        // Held for 400 ms on the looper clock, long enough to count as a hold rather than a tap.
        idleFor(400);
        touch(tapArea, MotionEvent.ACTION_UP, 0);
        ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("###### DialogEnterTempo")).dismiss();
        idle();
        tap();
        Thread.sleep(20);
        // About 20 ms apart would be thousands of bpm, so the tempo clamps at 500. Without the
        // reset, the old ~525 ms interval weighed 3/4 would give roughly (3 * 525 + 20) / 4 ≈ 399
        // ms, about 150 bpm.
        tap();
        assertTempo(500);
    }

    /** Job 5: holding the tap area opens the tempo dialog; out-of-range input disables OK. */
    @Test
    public void tempoEntryDialog() {
        View tapArea = view(R.id.llTempoByTap);
        touch(tapArea, MotionEvent.ACTION_DOWN, 0);
        idleFor(400);
        touch(tapArea, MotionEvent.ACTION_UP, 0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("###### DialogEnterTempo");
        assertTrue(dialog.getDialog().isShowing());
        View root = dialog.requireView();
        EditText input = root.findViewById(R.id.editTextTempoValue);
        Button ok = root.findViewById(R.id.dialogButtonOk);
        View error = root.findViewById(R.id.txtErrorMessage);
        // The error text starts hidden and appears only once the input is invalid.
        assertEquals(View.GONE, error.getVisibility());

        // Nothing typed: OK does nothing and the dialog stays.
        ok.performClick();
        idle();
        // The dialog is still added, so OK with empty input neither applies nor dismisses.
        assertTrue(dialog.isAdded());

        // The harmless mistake: a tempo of 5.
        for (String bad : new String[] {"5", "501", ""}) {
            input.setText(bad);
            assertFalse(bad, ok.isEnabled());
            assertEquals(View.VISIBLE, error.getVisibility());
        }
        // Going from an invalid to a valid value must hide the error again; 500 and 10 are the
        // inclusive ends of the range.
        input.setText("5");
        input.setText("500");
        assertTrue(ok.isEnabled());
        assertEquals(View.GONE, error.getVisibility());
        input.setText("10");
        assertTrue(ok.isEnabled());
        // Typing alone changes nothing; the tempo is applied only by OK.
        assertTempo(120);

        input.setText("200");
        ok.performClick();
        idle();
        // A valid OK both applies the tempo and removes the dialog.
        assertFalse(dialog.isAdded());
        assertTempo(200);
        assertEquals("Presto", text(R.id.txtCurrentTempoName));
    }

    /** Job 6: meter, note length, beat pattern and accents change the song, the engine and the screen. */
    @Test
    public void meterNoteLengthPatternAndAccents() {
        // Take the list's song (Slow Ballad, 4/4, pattern 1) as the unchanged current song.
        activity.applySongToEngine();
        // Redraws the screen from the current song, so the title shows without the changed-song
        // mark.
        ActivityMain.refreshMetronomeFragment();
        assertEquals("Slow Ballad", text(R.id.txtCurrentSongName));
        click(R.id.btnMeter3by4);
        // The leading asterisk marks the song as changed once the meter differs from its saved
        // value.
        assertEquals("*Slow Ballad", text(R.id.txtCurrentSongName));
        assertEquals(3, song().getMeter());
        assertEquals(3, engine.getBeatsPerMeasure());
        // One light is shown per beat of the meter: 3/4 shows light 3 and hides light 4.
        assertEquals(View.VISIBLE, view(R.id.llLight3).getVisibility());
        assertEquals(View.GONE, view(R.id.llLight4).getVisibility());
        assertEquals(R.drawable.btn_bg_selected, bg(view(R.id.btnMeter3by4)));
        assertEquals(R.drawable.btn_bg_not_selected, bg(view(R.id.btnMeter4by4)));
        click(R.id.btnMeter16by4);
        assertEquals(16, engine.getBeatsPerMeasure());
        // 16/4 is the largest meter tested and shows all sixteen lights.
        assertEquals(View.VISIBLE, view(R.id.llLight16).getVisibility());

        // Note length cycles 4 -> 8 -> 1 -> 2 -> 4 and relabels the meter buttons.
        int[] lengths = {8, 1, 2, 4};
        for (int len : lengths) {
            click(R.id.btnToggleNoteDuration);
            // The toggle reads x/len and every meter button takes len as its lower number, e.g.
            // 3/8 after the first click.
            assertEquals("x/" + len, text(R.id.btnToggleNoteDuration));
            assertEquals("3/" + len, text(R.id.btnMeter3by4));
            assertEquals(len, song().getBeatLength());
            assertEquals(len, engine.getBeatLength());
        }

        click(R.id.imgBtnBeatPattern1011);
        // The pattern is stored as the int named by its button, the same value in song and engine.
        assertEquals(1011, song().getPattern());
        assertEquals(1011, engine.getBeatPattern());
        assertEquals(R.drawable.btn_bg_selected, bg(view(R.id.imgBtnBeatPattern1011)));
        assertEquals(R.drawable.btn_bg_not_selected, bg(view(R.id.imgBtnBeatPattern1)));

        // Tapping a light toggles its accent; beat 1 starts accented.
        click(R.id.txtLight3);
        assertTrue(song().isAccented(2));
        assertTrue(engine.getAccentBeats()[2]);
        assertEquals(R.drawable.beat_light_off_accent, bg(view(R.id.txtLight3)));
        click(R.id.txtLight1);
        // Clicking light 1 removes its default accent and clicking light 3 again removes the
        // accent just added, so each click toggles.
        click(R.id.txtLight3);
        assertFalse(song().isAccented(0));
        assertFalse(song().isAccented(2));
        assertFalse(engine.getAccentBeats()[0]);
        assertFalse(engine.getAccentBeats()[2]);
        assertEquals(R.drawable.beat_light_off, bg(view(R.id.txtLight1)));
    }
}
