/*
 * Drives the shared MetronomeController through both engines, native and AudioTrack-based, and
 * each call to init picks one of them. init also attaches a recording callback and then clears its
 * log, so each run sees only events from its own start. awaitBeats pushes the clock on until a
 * beat count is reached, and tearDown stops and detaches so no engine keeps beating into the next
 * test. Most tests run against both engines and expect the same settings, events and counts from
 * each.
 */
package pg.app.libmetronomeengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pg.stagemetronome.MetronomeService;

/** Both engines through MetronomeController, as SmApplication sets them up. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MetronomeController mc = MetronomeController.getInstance();
    private final List<String> events = new ArrayList<>();
    private int beatCount;

    /**
     * Logs beats as beat/measure, both counted from 1, and start, pause and stop with their flags;
     * it also counts beats for awaitBeats.
     */
    private final MetronomeController.MetronomeCallback callback = new MetronomeController.MetronomeCallback() {
        public void onBeat(int beat, int measure) { beatCount++; events.add(beat + "/" + measure); }
        public void onStart() { events.add("start"); }
        public void onPause(boolean finished) { events.add("pause " + finished); }
        public void onStop(boolean delayed) { events.add("stop " + delayed); }
        public void onRestart() { }
        public void onTick(int total, int session) { }
    };

    @After
    public void tearDown() {
        mc.stop();
        mc.setCallback(null);
    }

    private void init(boolean useNative) {
        mc.init(app, useNative, true);
        assertEquals(useNative, mc.isUseNative());
        mc.setCallback(callback);
        events.clear();
        beatCount = 0;
    }

    /** Waits for the native beat thread, or plays the audio system's part and reaches the AudioTrack's next marker. */
    private void awaitBeats(int n) throws Exception {
        // Gives up after six seconds; the assertion below then reports the count reached.
        long end = System.currentTimeMillis() + 6000;
        while (beatCount < n && System.currentTimeMillis() < end) {
            if (mc.isUseNative()) {
                // The native engine beats on its own thread, so this only polls.
                Thread.sleep(20);
            } else {
                // Reflection reaches AudioTrack's private static event entry, which takes a weak
                // reference to the track; here the track is the engine's audioTrack field.
                Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative",
                        Object.class, int.class, int.class, int.class, Object.class);
                post.setAccessible(true);
                post.invoke(null, new WeakReference<>(field(field(mc, "engine"), "audioTrack")), 3, 0, 0, null);
            }
            // Drained on every pass so that events posted to the main thread reach the callback
            // before the count is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, beatCount);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a superclass field needs the
        // Class.forName route used for the gain below.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void settingsTakenOrRefused() throws Exception {
        for (boolean useNative : new boolean[] {true, false}) {
            init(useNative);
            // Tempo is taken only from 10 to 500, and setting the value already held returns
            // false; the refusals leave the starting 120.
            assertFalse(mc.setTempoBpm(5));
            assertFalse(mc.setTempoBpm(501));
            assertEquals(120, mc.getTempoBpm());
            assertTrue(mc.setTempoBpm(10));
            assertTrue(mc.setTempoBpm(500));
            assertFalse(mc.setTempoBpm(500));
            assertEquals(500, mc.getTempoBpm());
            // Beat lengths 1, 2, 3 and 8 are taken and 0 and 5 refused; beats per measure run from
            // 1 to 20.
            for (int len : new int[] {1, 2, 3, 8}) {
                assertTrue(mc.setBeatLength(len));
            }
            assertFalse(mc.setBeatLength(5));
            assertFalse(mc.setBeatLength(0));
            assertEquals(8, mc.getBeatLength());
            assertFalse(mc.setBeatsPerMeasure(0));
            assertFalse(mc.setBeatsPerMeasure(21));
            assertTrue(mc.setBeatsPerMeasure(20));
            assertTrue(mc.setBeatsPerMeasure(1));
            assertEquals(1, mc.getBeatsPerMeasure());
            assertTrue(mc.setBeatPattern(1011));
            assertFalse(mc.setBeatPattern(1011));
            assertEquals(1011, mc.getBeatPattern());
            // Out-of-range volumes are ignored rather than clamped, leaving 50; 0 and 100 are both
            // accepted.
            mc.setVolumeLevel(101);
            mc.setVolumeLevel(-1);
            assertEquals(50, mc.getVolumeLevel());
            mc.setVolumeLevel(0);
            assertEquals(0, mc.getVolumeLevel());
            mc.setVolumeLevel(100);
            assertEquals(100, mc.getVolumeLevel());
            // Entries past the given array are cleared; only beats 0..19 exist.
            mc.setAccentBeat(5, true);
            mc.setAccentBeats(new boolean[] {true, false, true});
            mc.setAccentBeat(19, true);
            mc.setAccentBeat(20, true);
            boolean[] want = new boolean[20];
            want[0] = want[2] = want[19] = true;
            assertArrayEquals(want, mc.getAccentBeats());
            mc.setPlayingAccentBeatsEnabled(false);
            assertFalse(mc.isPlayingAccentBeatsEnabled());
            mc.setMuted(true);
            assertTrue(mc.isMuted());
            if (!useNative) {
                // A volume change while muted stays silent.
                mc.setVolumeLevel(70);
                // The gain is a field of PlayerBase, a superclass of AudioTrack, so field() can't
                // reach it.
                Field gain = Class.forName("android.media.PlayerBase").getDeclaredField("mLeftVolume");
                gain.setAccessible(true);
                assertEquals(0f, gain.getFloat(field(field(mc, "engine"), "audioTrack")), 0f);
            }
            mc.setMuted(false);
        }
    }

    @Test
    public void initAgainStopsTheEngineItReplaces() throws Exception {
        for (boolean useNative : new boolean[] {true, false}) {
            // Threads present after init but not before are taken to be the engine's.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            init(useNative);
            Set<Thread> engineThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
            engineThreads.removeAll(before);
            assertFalse(engineThreads.isEmpty());
            // start takes beats per measure, beat length, tempo, pattern, accents, a flag, volume
            // and the auto-stop mode, as the beat logs in the tests below show.
            mc.start(4, 4, 120, 1, new boolean[0], true, 50, 0);
            // As when the application is created again: the replaced engine's thread ends.
            init(useNative);
            for (Thread t : engineThreads) {
                t.join(3000);
                assertFalse(t.isAlive());
            }
        }
    }

    /**
     * Changes every setting that should outlive the service; the accents and whether they play
     * depend on beats, so the two rounds differ.
     */
    private void apply(int tempo, int beats, int len, int pattern, int volume, int delay) {
        mc.setTempoBpm(tempo);
        mc.setBeatsPerMeasure(beats);
        mc.setBeatLength(len);
        mc.setBeatPattern(pattern);
        mc.setVolumeLevel(volume);
        mc.setSyncDelayMilliSec(delay);
        mc.setAccentBeats(new boolean[] {false, beats == 7, false, true});
        mc.setPlayingAccentBeatsEnabled(beats != 7);
        mc.nextSound(app);
    }

    private void assertRestored(int tempo, int beats, int len, int pattern, int volume, int delay, String sound) {
        assertEquals(tempo, mc.getTempoBpm());
        assertEquals(beats, mc.getBeatsPerMeasure());
        assertEquals(len, mc.getBeatLength());
        assertEquals(pattern, mc.getBeatPattern());
        assertEquals(volume, mc.getVolumeLevel());
        assertEquals(delay, mc.getSyncDelayMilliSec());
        assertEquals(Arrays.toString(new boolean[] {false, beats == 7, false, true}),
                Arrays.toString(Arrays.copyOf(mc.getAccentBeats(), 4)));
        assertEquals(beats != 7, mc.isPlayingAccentBeatsEnabled());
        assertEquals(sound, mc.getSoundName());
    }

    @Test
    public void stateSavedOnServiceDestroyAndRestoredOnNextInit() {
        init(true);
        apply(200, 7, 8, 111, 80, 25);
        // Creating and destroying MetronomeService saves the settings, and the next init restores
        // them even with the other engine type.
        Robolectric.buildService(MetronomeService.class).create().destroy();
        init(false);
        assertRestored(200, 7, 8, 111, 80, 25, "Default");
        // The second round uses a negative sync delay, -10, which is restored as given.
        apply(90, 3, 2, 11, 30, -10);
        Robolectric.buildService(MetronomeService.class).create().destroy();
        init(true);
        assertRestored(90, 3, 2, 11, 30, -10, "Techno");
    }

    @Test
    public void startedMetronomeCountsBeatsAndMeasuresThenStops() throws Exception {
        for (boolean useNative : new boolean[] {true, false}) {
            init(useNative);
            // 4 beats per measure at 120 bpm, one beat every 500 ms; five beats reach the first
            // beat of measure 2.
            mc.start(4, 4, 120, 1, new boolean[] {true}, true, 50, 0);
            assertTrue(mc.isRunning());
            awaitBeats(5);
            assertEquals(Arrays.asList("start", "1/1", "2/1", "3/1", "4/1", "1/2"), events);
            assertEquals(2, mc.getCurrentMeasure());
            mc.stop();
            assertFalse(mc.isRunning());
            // Stopping resets the beat to 0 and reports a pause that is not finished.
            assertEquals(0, mc.getCurrentBeat());
            assertEquals("pause false", events.get(6));
            if (useNative) {
                // 600 ms is longer than one 500 ms beat, so a native beat after the stop would
                // push the count past 5.
                Thread.sleep(600);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(5, beatCount);
            }
        }
    }

    @Test
    public void autoStopAndAutoMuteAtMeasureThree() throws Exception {
        final int[] finished = {0};
        // The listener stays set across the inits below; over the four runs it is called twice.
        mc.setFinishListener(() -> finished[0]++);
        for (boolean useNative : new boolean[] {true, false}) {
            // Mode 1: a real stop on the first beat of measure 3, reported as finished.
            init(useNative);
            // One beat per measure at 240 bpm, so every beat opens a measure and measure 3 comes
            // on the third beat.
            mc.start(1, 4, 240, 1, new boolean[0], true, 50, 1);
            awaitBeats(3);
            assertEquals(Arrays.asList("start", "1/1", "1/2", "1/3", "pause true"), events);
            assertFalse(mc.isRunning());
            // Mode 2: keeps running, muted, and reports the delayed stop once; a stop unmutes.
            init(useNative);
            mc.start(1, 4, 240, 1, new boolean[0], true, 50, 2);
            awaitBeats(4);
            // The delayed stop is reported after beat 1/3 and the beats go on; awaitBeats(4) waits
            // for one more to prove it.
            assertEquals(Arrays.asList("start", "1/1", "1/2", "1/3", "stop true", "1/4"), events);
            assertTrue(mc.isRunning());
            assertTrue(mc.isMuted());
            mc.stop();
            assertFalse(mc.isMuted());
        }
        assertEquals(2, finished[0]);
    }
}
