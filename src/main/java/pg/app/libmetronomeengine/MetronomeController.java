/*
 * Runs a metronome as a singleton that wraps a MetronomeEngine. init fills the sound list, picks
 * the native or AudioTrack engine, starts it, loads saved settings from SharedPreferences, applies
 * the sound and installs a beat listener, so it must be called before any method that touches the
 * engine, which starts out null. Most settings pass straight through to the engine; the controller
 * itself keeps the sound index, elapsed-second counters, the current beat and measure, and the
 * auto-stop or mute mode. A Handler reposts a one-second tick while playing, and saveState writes
 * everything back under the keys readPreferences reads.
 */
package pg.app.libmetronomeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

public class MetronomeController implements Serializable {

    private static volatile MetronomeController instance = null;
    private MetronomeCallback callback = null;
    private FinishListener finishListener = null;
    /**
     * Position in soundList; applySound clamps it into range before it reaches the engine.
     */
    private int soundIndex = 0;
    /**
     * Counts seconds across sessions; only resetElapsed zeroes it.
     */
    private int elapsedSecTotal = 0;
    /**
     * Zeroed by start, and by restart when the engine was not running.
     */
    private int elapsedSecSession = 0;
    private int currentBeat = 0;
    private int currentMeasure = 0;
    /**
     * Checked on the first beat of the third measure: 1 ends play, 2 mutes, and any other stored
     * value (always 0 after the setter) does nothing.
     */
    private int autoStopOrMuteMode = 0;
    /**
     * Marks a mute made by mode 2, so the mute happens once and clearPendingStop can undo it.
     */
    private boolean stopPending = false;
    private boolean useNative = false;
    /**
     * Raw list of MetronomeEngine.SoundSample, filled in init; its order gives the index the
     * engine uses for each sound.
     */
    private final ArrayList soundList = new ArrayList();
    private MetronomeEngine engine = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * so that thread must have one, and ticks run there.
     */
    private final Handler handler = new Handler();

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            // Reposting first keeps the tick chain going every 1000 ms until removeCallbacks
            // cancels it, so each run adds one whole second.
            handler.postDelayed(this, 1000);
            elapsedSecTotal++;
            elapsedSecSession++;

            if (null != callback) {
                callback.onTick(elapsedSecTotal, elapsedSecSession);
            }
        }
    };

    private MetronomeController() {
    }

    private void setAutoStopOrMuteMode(int mode) {

        // Values outside 0 to 2 fall back to 0, so for example 5 becomes 0.
        autoStopOrMuteMode = ((mode >= 0) && (mode <= 2)) ? mode : 0;
    }

    public static MetronomeController getInstance() {
        if (instance == null) {
            synchronized (MetronomeController.class) {
                if (instance == null) {
                    instance = new MetronomeController();
                }
            }
        }
        return instance;
    }

    /**
     * The order is: halt the engine, cancel ticks, reset the beat, undo a pending mute, tell the
     * callback, and only when finished is true call the finish listener.
     */
    private void stopInternal(boolean finished) {

        engine.setRunning(false);
        handler.removeCallbacks(tickRunnable);
        currentBeat = 0;
        clearPendingStop();

        if (null != callback) {
            callback.onPause(finished);
        }

        if (finished) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    /**
     * Each bound is an inclusive upper limit: 120 gives "Moderato" and 121 gives "Allegro"; 0 or
     * below gives "Invalid Tempo".
     */
    public static String getTempoName(int tempoBpm) {

        if (tempoBpm <= 0) {
            return "Invalid Tempo";
        } else if (tempoBpm <= 24) {
            return "Larghissimo";
        } else if (tempoBpm <= 45) {
            return "Grave";
        } else if (tempoBpm <= 60) {
            return "Lento";
        } else if (tempoBpm <= 66) {
            return "Larghetto";
        } else if (tempoBpm <= 76) {
            return "Adagio";
        } else if (tempoBpm <= 108) {
            return "Andante";
        } else if (tempoBpm <= 120) {
            return "Moderato";
        } else if (tempoBpm <= 168) {
            return "Allegro";
        } else if (tempoBpm <= 200) {
            return "Presto";
        } else {
            return "Prestissimo";
        }
    }

    private void applySound(Context context) {

        // Clamps a stored index after the list changes; with seven samples a saved 9 becomes 6,
        // while an empty list leaves it at -1.
        if (soundIndex < 0) {
            soundIndex = 0;
        }
        if (soundIndex >= soundList.size()) {
            soundIndex = soundList.size() - 1;
        }
        engine.setSoundPatch(context, soundIndex);
    }

    private void readPreferences(Context context) {

        // The file is named after the package and opened private; writePreferences opens the same
        // file.
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        // Defaults apply when a key is absent; the setters' results are ignored, so a value the
        // engine refuses leaves the engine's own setting.
        setTempoBpm(sharedPref.getInt("KEY_CURRENT_TEMPO_BPM", 120));
        setBeatsPerMeasure(sharedPref.getInt("KEY_CURRENT_BEATS_PER_MEASURE", 4));
        setBeatLength(sharedPref.getInt("SP_KEY_CURRENT_BEAT_LENGTH", 4));
        setBeatPattern(sharedPref.getInt("KEY_CURRENT_BEAT_PATTERN", 1));
        setVolumeLevel(sharedPref.getInt("KEY_CURRENT_VOLUME_LEVEL", 50));
        setPlayingAccentBeatsEnabled(sharedPref.getBoolean(
                "SP_KEY_CURRENT_PLAYING_ACCENT_BEATS_ENABLED", true));

        // Always reads 20 accent slots, while writePreferences writes as many as the engine
        // returns.
        boolean[] accentBeats = new boolean[20];
        for (int j = 0; j < accentBeats.length; j++) {
            accentBeats[j] = sharedPref.getBoolean("SP_KEY_CURRENT_ACCENT_BEAT_" + j, false);
        }
        setAccentBeats(accentBeats);
        setSyncDelayMilliSec(sharedPref.getInt("KEY_CURRENT_SYNC_DELAY_MILLI_SEC", 0));
        // Loaded unchecked; init calls applySound right after, which clamps it.
        soundIndex = sharedPref.getInt("mCurrentSoundPatchIndex", 0);
        elapsedSecTotal = sharedPref.getInt("miElapseTimeSecTotal", 0);
        elapsedSecSession = sharedPref.getInt("miElapseTimeSecSession", 0);
    }

    /**
     * Unmutes only a mute made by mode 2; a mute set directly through setMuted is left alone.
     */
    private void clearPendingStop () {

        if (stopPending) {
            setMuted(false);
            stopPending = false;
        }
    }

    private void writePreferences(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("KEY_CURRENT_TEMPO_BPM", getTempoBpm());
        editor.putInt("KEY_CURRENT_BEATS_PER_MEASURE", getBeatsPerMeasure());
        editor.putInt("SP_KEY_CURRENT_BEAT_LENGTH", getBeatLength());
        editor.putInt("KEY_CURRENT_BEAT_PATTERN", getBeatPattern());
        editor.putInt("KEY_CURRENT_VOLUME_LEVEL", getVolumeLevel());
        editor.putBoolean("SP_KEY_CURRENT_PLAYING_ACCENT_BEATS_ENABLED",
                isPlayingAccentBeatsEnabled());
        final boolean[] accBeats = getAccentBeats();

        for (int j = 0; j < accBeats.length; j++) {

            editor.putBoolean("SP_KEY_CURRENT_ACCENT_BEAT_" + j, accBeats[j]);
        }
        editor.putInt("KEY_CURRENT_SYNC_DELAY_MILLI_SEC", getSyncDelayMilliSec());
        editor.putInt("mCurrentSoundPatchIndex", soundIndex);
        editor.putInt("miElapseTimeSecTotal", elapsedSecTotal);
        editor.putInt("miElapseTimeSecSession", elapsedSecSession);
        // apply writes to disk in the background, so saveState returns before the file is updated.
        editor.apply();
    }

    public boolean setBeatLength(int val) {
        return engine.setBeatLength(val);
    }

    public boolean setBeatPattern(int val) {
        return engine.setBeatPattern(val);
    }

    public boolean setBeatsPerMeasure(int val) {
        return engine.setBeatsPerMeasure(val);
    }

    public void setMuted(boolean val) {
        engine.setMuteStatus(val);
    }

    public void nextSound(Context context) {

        // Wraps forward: with seven samples, index 6 becomes 0.
        if (++soundIndex >= soundList.size()) {

            soundIndex = 0;
        }
        applySound(context);
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setCallback(MetronomeCallback callback) {

        this.callback = callback;
    }

    public void setPlayingAccentBeatsEnabled(boolean playingAccentBeatsEnabled) {
        engine.setPlayingAccentBeatsEnabled(playingAccentBeatsEnabled);
    }

    public void previousSound(Context context) {

        // Wraps backward: index 0 becomes the last sample.
        if (--soundIndex < 0) {

            soundIndex = soundList.size() - 1;
        }
        applySound(context);
    }

    public void setSyncDelayMilliSec(int val) {
        engine.setSyncDelayMilliSec(val);
    }

    public boolean setTempoBpm(int val) {
        return engine.setTempoBpm(val);
    }

    public void setVolumeLevel(int volumeLevel) {
        engine.setVolumeLevel(volumeLevel);
    }

    /**
     * Restarts with the engine's current settings and the stored auto-stop or mute mode. Does nothing if
     * already running.
     */
    public void resume() {

        // Passing the engine's own values back through start means resume also zeroes the session
        // counter and schedules ticks as start does.
        start(getBeatsPerMeasure(), getBeatLength(), getTempoBpm(),
                getBeatPattern(), getAccentBeats(), isPlayingAccentBeatsEnabled(),
                getVolumeLevel(), autoStopOrMuteMode);
    }

    public void start(
            int beatsPerMeasure,
            int beatLength,
            int tempoBpm,
            int beatPattern,
            boolean[] accentBeats,
            boolean playingAccentBeatsEnabled,
            int volumeLevel,
            int autoStopOrMuteMode) {
        // While the engine runs, the whole call is ignored, arguments included.
        if (!engine.isRunning()) {

            setBeatsPerMeasure(beatsPerMeasure);
            setBeatLength(beatLength);
            setTempoBpm(tempoBpm);
            setBeatPattern(beatPattern);
            setAccentBeats(accentBeats);
            setPlayingAccentBeatsEnabled(playingAccentBeatsEnabled);
            setVolumeLevel(volumeLevel);
            setAutoStopOrMuteMode(autoStopOrMuteMode);
						// Only the session counter restarts; the total keeps counting.
						elapsedSecSession = 0;
            clearPendingStop();
            engine.setRunning(true);
            // The first tick comes one second after starting.
            handler.postDelayed(tickRunnable, 1000);

            if (null != callback) {
                callback.onStart();
            }
        }
    }

    public void stop() {

				stopInternal(false);
    }

    public void restart(
            int beatsPerMeasure,
            int beatLength,
            int tempoBpm,
            int beatPattern,
            boolean[] accentBeats,
            boolean playingAccentBeatsEnabled,
            int volumeLevel,
            int autoStopOrMuteMode) {

        // A running engine is paused while settings change and keeps its session count; a stopped
        // one starts a new session.
        if (engine.isRunning()) {
            engine.setRunning(false);
        } else {
            elapsedSecSession = 0;
        }
        setBeatsPerMeasure(beatsPerMeasure);
        setBeatLength(beatLength);
        setTempoBpm(tempoBpm);
        setBeatPattern(beatPattern);
        setAccentBeats(accentBeats);
        setPlayingAccentBeatsEnabled(playingAccentBeatsEnabled);
        setVolumeLevel(volumeLevel);
        setAutoStopOrMuteMode(autoStopOrMuteMode);
        clearPendingStop();
        engine.setRunning(true);
        // Removing before posting leaves one tick chain, so a restart while running does not count
        // seconds twice as fast.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);

        if (null != callback) {
            callback.onRestart();
        }
    }

    public final boolean[] getAccentBeats() {
        return engine.getAccentBeats();
    }

    public int getBeatLength() {
        return engine.getBeatLength();
    }

    public int getBeatPattern() {
        return engine.getBeatPattern();
    }

    public int getBeatsPerMeasure() {
        return engine.getBeatsPerMeasure();
    }

    public int getCurrentBeat() {
        return currentBeat;
    }

    public int getCurrentMeasure() {
        return currentMeasure;
    }

    public String getSoundName() {

        // Throws if soundIndex is outside the list, as it is before init fills it.
        return ((MetronomeEngine.SoundSample)soundList.get(soundIndex)).name;
    }

    public int getElapsedSecSession() {
        return elapsedSecSession;
    }

    public int getElapsedSecTotal() {
        return elapsedSecTotal;
    }

    public boolean isMuted() {
        return engine.isMuted();
    }

    public boolean isPlayingAccentBeatsEnabled() {
        return engine.isPlayingAccentBeatsEnabled();
    }

    public int getSyncDelayMilliSec() {
        return engine.getSyncDelayMilliSec();
    }

    public int getTempoBpm() {

        return engine.getTempoBpm();
    }

    public int getVolumeLevel() {
        return engine.getVolumeLevel();
    }

    /**
     * Order matters: the list must be filled before start2 loads its assets, settings are read
     * after start2 because the setters go to the engine, and applySound comes after so the saved
     * index is clamped and applied.
     */
    public void init(Context context, boolean useNative, boolean lowLatencyAudio) {

        soundList.add(new MetronomeEngine.SoundSample (
                "Drum Kit",
                "sample_drumkit_snare.wav",
                "sample_drumkit_kick.wav",
                "sample_drumkit_hihat_closed.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Default",
                "sample_default_44100_16bit_pcm_tick.wav",
                "sample_default_44100_16bit_pcm_tick_accent.wav",
                "sample_default_44100_16bit_pcm_tock.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Techno",
                "sample_techno_44100_16bit_pcm_tick.wav",
                "sample_techno_44100_16bit_pcm_tick_accent.wav",
                "sample_techno_44100_16bit_pcm_tock.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Clock",
                "sample_clock1_44100_16bit_pcm_tick.wav",
                "sample_clock1_44100_16bit_pcm_tick_accent.wav",
                "sample_clock1_44100_16bit_pcm_tock.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Hi-Hat",
                "sample_drumkit_hihat_closed.wav",
                "sample_drumkit_hihat_open.wav",
                "sample_drumkit_hihat_closed.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Shaker",
                "sample_shaker1_44100_16bit_pcm_tick.wav",
                "sample_shaker1_44100_16bit_pcm_tick_accent.wav",
                "sample_shaker1_44100_16bit_pcm_tock.wav"));
        soundList.add(new MetronomeEngine.SoundSample (
                "Wood",
                "sample_pro_metronome_44100_16bit_pcm_tick.wav",
                "sample_pro_metronome_44100_16bit_pcm_tick_accent.wav",
                "sample_pro_metronome_44100_16bit_pcm_tock.wav"));

        this.useNative = useNative;

        // An engine from an earlier init is stopped first, so it releases its audio and thread.
        if (null != engine) {
            engine.stop();
        }
        // useNative selects the engine; the flag is kept for isUseNative.
        engine = useNative ? new Metronome_NDK() : new AudioTrackMetronome();

        // Two PCM buffers per track at 44100 Hz, with lowLatencyAudio passed as the useScoped
        // flag.
        engine.start2(context, 2, 44100, lowLatencyAudio, soundList);
        readPreferences(context);
        applySound(context);

        // Set after start2, so beats reported before this point have no listener.
        engine.setBeatListener(new MetronomeEngine.BeatListener() {
            @Override
            public void onBeat(int beatNo, int barNo) {

                currentBeat = beatNo;
                currentMeasure = barNo;

                if (null != callback) {

                    callback.onBeat(currentBeat, currentMeasure);
                }

                // Beat and measure numbers arrive one-based, so this is the first beat of the
                // third measure.
                if (((3 == currentMeasure) && (1 == beatNo))) {

                    if (2 == autoStopOrMuteMode) {

                        // The muted and pending checks keep mode 2 from muting and calling onStop
                        // again on later matching beats.
                        if (!MetronomeController.getInstance().isMuted()
                                && !stopPending) {
                            stopPending = true;
                            setMuted(true);

                            if (null != callback) {

                                // The engine keeps playing muted; a later stop, start or restart
                                // clears the pending mute.
                                callback.onStop(true);
                            }
                        }
                    } else if (1 == autoStopOrMuteMode) {

                        // Mode 1 ends play at once, calling onPause(true) and then the finish
                        // listener.
                        stopInternal(true);
                    }
                }
            }
        });
    }

    public boolean isUseNative() {
        return useNative;
    }

    public boolean isRunning() {
        return engine.isRunning();
    }

    /**
     * The reset is kept in memory only until saveState writes it.
     */
    public void resetElapsed() {
        elapsedSecTotal = 0;
        elapsedSecSession = 0;
    }

    public void saveState(Context context) {

        writePreferences(context);
    }

    public void setAccentBeat(int beatNo, boolean enabled) {
        engine.setAccentBeat(beatNo, enabled);
    }

    public void setAccentBeats(boolean[] accentBeats) {
        engine.setAccentBeats(accentBeats);
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
        engine.stop();
    }

    /**
     * onPause gets true when mode 1 ended play, and onStop gets true when mode 2 muted it.
     */
    public interface MetronomeCallback {
        void onBeat(int currentBeat, int currentMeasure);
        void onStart();
        void onPause(boolean finished);
        void onStop(boolean delayed);
        void onRestart();
        void onTick(int elapsedTotal, int elapsedSession);
    }

    public interface FinishListener {
        void onFinish();
    }
}
