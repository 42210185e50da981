/*
 * Implements MetronomeEngine over native methods from the "nativemetronome" library, and most
 * methods pass straight through to one native call. start2 loads the library, sets up the
 * synthesizer with three tracks per sample, loads each sample's three assets, then starts a
 * background thread that waits for each beat and posts tickRunnable to the main looper. There the
 * beat listener receives one-based beat and measure numbers. stop clears the running flag before
 * tearing the synthesizer down, so the thread ends without posting another beat.
 */
package pg.app.libmetronomeengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import java.util.ArrayList;

public class Metronome_NDK implements MetronomeEngine {

    private MetronomeEngine.BeatListener beatListener = null;
    /**
     * volatile because stop writes it on the caller's thread while the beat thread reads it in its
     * loop.
     */
    private volatile boolean running = false;
    /**
     * Created in start2 on the main looper, so beat callbacks run on the main thread.
     */
    private Handler handler = null;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            // Beats that arrive before setBeatListener are dropped.
            if (beatListener != null) {

                // The native counters start at 0, so the first beat of the first measure is
                // reported as beat 1, measure 1; the long values are cast to int.
                int beatNumber = (int) NDK_Metronome_GetCurrentZBeatNumber() + 1;
                int measureNumber = (int) NDK_Metronome_GetCurrentZMeasureNumber() + 1;
                beatListener.onBeat(beatNumber, measureNumber);
            }
        }
    };

    @Override
    public boolean isRunning() {
        return NDK_Metronome_GetRunning();
    }

    @Override
    public int getBeatLength() {
        return NDK_Metronome_GetBeatLength();
    }

    @Override
    public boolean setAccentBeat(int beatNo, boolean enabled) {
        return NDK_Metronome_SetAccentBeat(beatNo, enabled);
    }

    @Override
    public void setAccentBeats(boolean[] accentBeats) {
        NDK_Metronome_SetAccentBeats(accentBeats);
    }

    @Override
    public int getSyncDelayMilliSec() {
        return NDK_Metronome_GetSyncDelayMilliSec();
    }

    @Override
    public boolean isPlayingAccentBeatsEnabled() {
        return NDK_Metronome_GetPlayingAccentBeatsEnabled();
    }

    @Override
    public int getBeatsPerMeasure() {
        return NDK_Metronome_GetBeatsPerMeasure();
    }

    @Override
    public void start2(Context context, int pcmBuffersPerTrack, int sampleRate, boolean useScoped, ArrayList soundList) {

        // Must come before any native call; loading the same library again from the same class
        // loader does nothing.
        System.loadLibrary("nativemetronome");

        /*
        Number of required tracks = (1:tick + 1:accented + 1:tock) * length of entries in
        sound list
         */
        NDK_SetupSynthesizer(pcmBuffersPerTrack, sampleRate, soundList.size() * 3);
        NDK_StartAudioOutput(useScoped);
        NDK_SetFadeoutModeLong(false);

        AssetManager am = context.getAssets();

        // Sample i takes tracks 3i, 3i+1 and 3i+2; sample 2, for example, fills tracks 6, 7 and 8.
        for (int i = 0; i < soundList.size(); i++) {

            String tickFilename = ((SoundSample)soundList.get(i)).tickFile;
            // The last argument is 0 for each of the three loads.
            NDK_LoadMediaFromCompressedAsset(am, tickFilename, i * 3, 0f);

            String accentFilename = ((SoundSample)soundList.get(i)).accentFile;
            NDK_LoadMediaFromCompressedAsset(am, accentFilename, (i * 3) + 1, 0f);

            String tockFilename = ((SoundSample)soundList.get(i)).tockFile;
            NDK_LoadMediaFromCompressedAsset(am, tockFilename, (i * 3) + 2, 0f);
        }

        // Posting through the main looper moves beat delivery off the waiting thread.
        handler = new Handler(context.getMainLooper());
        running = true;
        // Each start2 call starts its own beat thread, which runs until running is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while(running) {
                    NDK_Metronome_WaitForNextBeat();
                    // Checked again after the wait, so no beat is posted once stop has cleared the
                    // flag.
                    if (running)
                        handler.post(tickRunnable);
                }
            }
        }).start();
    }

    @Override
    public void setRunning(boolean running) {
        // The native result is not returned.
        NDK_Metronome_SetRunning(running);
    }

    @Override
    public boolean setBeatLength(int val) {
        return NDK_Metronome_SetBeatLength(val);
    }

    @Override
    public boolean setTempoBpm(int val) {
        return NDK_Metronome_SetTempoBpm(val);
    }

    @Override
    public void setMuteStatus(boolean val) {
        NDK_Metronome_SetMuteStatus(val);
    }

    @Override
    public boolean isMuted() {
        return NDK_Metronome_GetMuteStatus();
    }

    @Override
    public void setSoundPatch(Context context, int index) {

        // Uses the same three-per-sample layout as start2: index 1 selects tracks 3, 4 and 5, so
        // the sound list's order must match the one given to start2.
        int trackIdTick = index * 3;
        int trackIdAccent = (index * 3) + 1;
        int trackIdTock = (index * 3) + 2;
        NDK_Metronome_SetSoundTrackIds(trackIdTick, trackIdAccent, trackIdTock);
    }

    @Override
    public boolean setVolumeLevel(int val) {
        return NDK_Metronome_SetVolumeLevel(val);
    }

    @Override
    public int getVolumeLevel() {
        return NDK_Metronome_GetVolumeLevel();
    }

    @Override
    public final boolean[] getAccentBeats() {
        return NDK_Metronome_GetAccentBeats();
    }

    @Override
    public void setPlayingAccentBeatsEnabled(boolean enabled) {
        NDK_Metronome_SetPlayingAccentBeatsEnabled(enabled);
    }

    @Override
    public boolean setBeatPattern(int val) {
        return NDK_Metronome_SetBeatPattern(val);
    }

    @Override
    public void stop() {

        // running is cleared first, so the beat thread, whose wait the teardown releases, leaves
        // its loop without posting a beat.
        running = false;
        // Releases the native resources, including the wait the beat thread is blocked in.
        NDK_TeardownSynthesizer();
    }

    @Override
    public boolean setBeatsPerMeasure(int val) {
        return NDK_Metronome_SetBeatsPerMeasure(val);
    }

    @Override
    public void setBeatListener(MetronomeEngine.BeatListener listener) {
        beatListener = listener;
    }

    @Override
    public int getTempoBpm() {
        return NDK_Metronome_GetTempoBpm();
    }

    @Override
    public int getBeatPattern() {
        return NDK_Metronome_GetBeatPattern();
    }

    @Override
    public void setSyncDelayMilliSec(int val) {
        NDK_Metronome_SetSyncDelayMilliSec(val);
    }

    public native void NDK_LoadMediaFromCompressedAsset(AssetManager mgr,
                                                        String filename,
                                                        int trackId,
                                                        float advanceInSec);


    public native boolean[] NDK_Metronome_GetAccentBeats();

    public native int NDK_Metronome_GetBeatLength();

    public native int NDK_Metronome_GetBeatPattern();

    public native int NDK_Metronome_GetBeatsPerMeasure();

    public native long NDK_Metronome_GetCurrentZBeatNumber();

    public native long NDK_Metronome_GetCurrentZMeasureNumber();

    public native boolean NDK_Metronome_GetMuteStatus();

    public native boolean NDK_Metronome_GetPlayingAccentBeatsEnabled();

    public native boolean NDK_Metronome_GetRunning();

    public native int NDK_Metronome_GetSyncDelayMilliSec();

    public native int NDK_Metronome_GetTempoBpm();

    public native int NDK_Metronome_GetVolumeLevel();

    public native boolean NDK_Metronome_SetAccentBeat(int beatNo, boolean en);

    public native void NDK_Metronome_SetAccentBeats(boolean[] accentBeatArray);

    public native boolean NDK_Metronome_SetBeatLength(int val);

    public native boolean NDK_Metronome_SetBeatPattern(int val);

    public native boolean NDK_Metronome_SetBeatsPerMeasure(int val);

    public native void NDK_Metronome_SetMuteStatus(boolean val);

    public native void NDK_Metronome_SetPlayingAccentBeatsEnabled(boolean val);

    public native boolean NDK_Metronome_SetRunning(boolean running);

    public native void NDK_Metronome_SetSoundTrackIds(int tickTrackId, int accentTrackId,
                                                      int tockTrackId);

    public native void NDK_Metronome_SetSyncDelayMilliSec(int val);

    public native boolean NDK_Metronome_SetTempoBpm(int val);

    public native boolean NDK_Metronome_SetVolumeLevel(int val);

    public native void NDK_Metronome_WaitForNextBeat();

    public native void NDK_SetFadeoutModeLong(boolean val);

    public native void NDK_SetupSynthesizer(
            int pcmBuffersPerTrack,
            int sampleRate, int numberOfTracks);

    public native void NDK_StartAudioOutput(boolean useScoped);

    public native void NDK_TeardownSynthesizer();
}
