/*
 * Defines what the controller needs from an audio engine: start2 prepares output and loads
 * samples, the setters and getters adjust tempo, meter, accents, volume and mute, setRunning turns
 * playback on and off, stop releases the engine, and beats are reported through BeatListener.
 */
package pg.app.libmetronomeengine;

import android.content.Context;

import java.util.ArrayList;

public interface MetronomeEngine {

  /**
   * One selectable sound: name is what getSoundName returns, and the three files give the tick,
   * accent and tock sounds, which Metronome_NDK loads into three consecutive tracks.
   */
  class SoundSample {

    final String name;
    final String tickFile;
    final String accentFile;
    final String tockFile;
    SoundSample (String name, String tickFile, String accentFile, String tockFile) {
      this.name = name;
      this.tickFile = tickFile;
      this.accentFile = accentFile;
      this.tockFile = tockFile;
    }
  }

  /**
   * soundList is expected to hold only SoundSample entries. Its order sets the index used by
   * setSoundPatch.
   */
  void start2(Context context, int pcmBuffersPerTrack, int sampleRate, boolean useScoped,
              ArrayList soundList);

  void setSoundPatch(Context context, int soundIndex);
  boolean setVolumeLevel(int volumeLevel);
  int getVolumeLevel();
  int getBeatPattern();
  boolean setBeatPattern(int pattern);
  boolean setTempoBpm(int bpm);
  int getTempoBpm();
  boolean setBeatLength(int len);
  boolean setBeatsPerMeasure(int beatsPerMeasure);
  boolean setAccentBeat(int beatNo, boolean enabled);
  void setAccentBeats(boolean[] accentBeats);
  void setPlayingAccentBeatsEnabled(boolean playingAccentBeatsEnabled);
  void setBeatListener(BeatListener beatListener);
  int getBeatLength();
  boolean isRunning();
  void setRunning(boolean run);
  boolean[] getAccentBeats();
  boolean isPlayingAccentBeatsEnabled();
  int getBeatsPerMeasure();
  void setSyncDelayMilliSec (int timeMs);
  int getSyncDelayMilliSec();
  void stop();
  boolean isMuted();
  void setMuteStatus(boolean mute);


  /**
   * Metronome_NDK calls this on the main looper, with beat and measure numbers counted from 1.
   */
  interface BeatListener {
    void onBeat(int beatNo, int barNo);
  }
}
