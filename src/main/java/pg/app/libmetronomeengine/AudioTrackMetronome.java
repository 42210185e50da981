package pg.app.libmetronomeengine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AudioTrack-based implementation of the metronome engine.
 * <p>
 * Generates audio by writing tick waveforms into a streaming {@link AudioTrack}.
 * A {@link SoundProducer} background thread fills a buffer with the samples of
 * upcoming beats. Two sample sets (active + alternate) are kept so that a new
 * sound can be loaded before it is switched to.
 * <p>
 * Beat timing is driven by {@link AudioTrack#setNotificationMarkerPosition}
 * markers: every time a marker is reached the next beat is reported and the
 * marker is moved to the following beat.
 */
public class AudioTrackMetronome implements MetronomeEngine
{
	private int tempoBpm = 120;
	private int beatsPerMeasure = 4;
	private int beatLength = 4; // 4 for x/4, 8 for x/8
	private int beatPattern = 1;
	private int patternSize = 2;
	private int volumePercent = 50;
	private boolean accentEnabled = true;

	private final static int MAX_BEATS = 20;
	private final boolean[] beatAccents = new boolean[MAX_BEATS];

	private int soundIndex = 0;

	private int latencyMs = 0;
	private BeatListener beatListener = null;
	ArrayList sounds = null; //ArrayList<SoundSample>
	private volatile boolean playing = false;
	private int beatIndex = -1;
	private final static int MAX_PATTERN_SIZE = 6;
	private final boolean[] beatEnabled = new boolean[MAX_PATTERN_SIZE];
	private boolean muted = false;
	private int measureCount = 0;
	private SoundProducer producer = null;
	private static int sampleRate;
	private final byte[][] regularSamples = new byte[2][];
	private final byte[][] accentSamples = new byte[2][];
	private final byte[][] subdivisionSamples = new byte[2][];
	private int activeSet = 0;
	private AudioTrack audioTrack = null;
	private static int bufferBytes;
	private final static int FILE_HEADER_SIZE = 44;
	private final static int SOUND_SAMPLE_SIZE = 20000;

	/**
	 * Calculates the audio frame position at which the given beat starts.
	 * Formula: {@code (60 / tempoBpm) * sampleRate * (4 / beatLength) * beatIndex + 1}
	 */
	public static int beatFrame(int sampleRate, int tempoBpm, int beatLength, int beatIndex)
	{
		// Rounding is applied to the whole product, so beat 0 lands on frame 1 and never on 0,
		// which is the value used to clear the marker. At 120 bpm, 44100 Hz and beatLength 4, beat
		// 1 starts at 0.5 * 44100 + 1 = 22051.
		return Math.round((60f / tempoBpm) * sampleRate * (4f / beatLength) * beatIndex + 1);
	}

	/** Reads a WAV asset file, skipping the 44-byte header, and returns raw PCM samples. */
	private byte[] loadAsset(Context context, String assetName, int numSamples)
	{
		byte[] data = new byte[numSamples];
		int bytesRead = 0;

		try
		{
			InputStream input = context.getAssets().open(assetName);
			// The header is read into the same array and then overwritten by the sample read that
			// follows.
			bytesRead = input.read(data, 0, FILE_HEADER_SIZE); // skip past wav header
			bytesRead = input.read(data, 0, numSamples);
			input.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 0 rest of the sample
		for (int index = bytesRead; index < numSamples; ++index)
			data[index] = 0;

		return data;
	}

	/**
	 * Starts playback if not already playing. Sets the first position-notification
	 * marker to the first beat and resumes the {@link SoundProducer} thread.
	 */
	private void startPlayback()
	{
		if (playing || audioTrack == null)
			return;

		playing = true;
		// Starts at -1 so the first marker callback raises it to 0 and reports tick 1. The
		// producer also starts filling at beatIndex + 1, which is 0.
		beatIndex = -1;

		int nextBeatPos = beatFrame(sampleRate, tempoBpm, beatLength, 0);

		audioTrack.setNotificationMarkerPosition(nextBeatPos);
		producer.resume();
	}

	/**
	 * Stops playback, clears the head-position marker, pauses the producer,
	 * and resets {@link #beatIndex}.
	 */
	private void stopPlayback()
	{
		if (!playing || audioTrack == null)
			return;

		playing = false;
		// The marker is cleared before pausing so no beat is reported for audio that the flush
		// discards.
		audioTrack.setNotificationMarkerPosition(0);
		producer.pause();
		beatIndex = -1;
	}

	/** Loads the tick, accent, and tock WAV samples for a given sound index into the specified set (0 or 1). */
	private void loadSoundSet(Context context, int setIndex, int soundIndex)
	{
		SoundSample sound = (SoundSample) sounds.get(soundIndex);
		regularSamples[setIndex] = loadAsset(context, sound.tickFile, SOUND_SAMPLE_SIZE);
		accentSamples[setIndex] = loadAsset(context, sound.accentFile, SOUND_SAMPLE_SIZE);
		subdivisionSamples[setIndex] = loadAsset(context, sound.tockFile, SOUND_SAMPLE_SIZE);
	}

	/** Returns the current tick number (1-based) within the measure for the beat being played. */
	public int getCurrentBeat()
	{
		// Returns 0 while stopped or before the first beat has been reported.
		if (playing && beatIndex >= 0)
			return (beatIndex % beatsPerMeasure) + 1;
		else
			return 0;
	}

	@Override
	public boolean isRunning()
	{
		return playing;
	}

	@Override
	public int getBeatLength()
	{
		Log.d("## Metronome_AudioTrack", "GetBeatsLength() - Called");
		return beatLength;
	}

	/** Enables or disables the accent flag for the beat at {@code index}, restarting playback if needed. */
	@Override
	public boolean setAccentBeat(int index, boolean enable)
	{
		boolean result = false;

		if (index >= 0 && index < beatAccents.length)
		{
			boolean wasPlaying = playing;

			// Restarting flushes queued audio and refills from beat 0, so the new value is heard
			// at once.
			if (wasPlaying)
				stopPlayback();

			beatAccents[index] = enable;

			if (wasPlaying)
				startPlayback();

			result = true;
		}

		return result;
	}

	/** Replaces the entire accent-beats array, copying up to {@link #MAX_BEATS} values from the supplied array. */
	@Override
	public void setAccentBeats(boolean[] accentBeats)
	{
		int index = 0;
		boolean wasPlaying = playing;

		if (wasPlaying)
			stopPlayback();

		// Entries past the supplied array's length become false, and a null argument clears every
		// accent.
		Arrays.fill(beatAccents, false);

		if (accentBeats != null)
			while (index < beatAccents.length && index < accentBeats.length)
			{
				beatAccents[index] = accentBeats[index];
				++index;
			}

		if (wasPlaying)
			startPlayback();
	}

	@Override
	public int getSyncDelayMilliSec()
	{
		return latencyMs;
	}

	@Override
	public boolean isPlayingAccentBeatsEnabled()
	{
		return accentEnabled;
	}

	@Override
	public int getBeatsPerMeasure()
	{
		Log.d("## Metronome_AudioTrack", "GetBeatsPerMeasure() - Called");
		return beatsPerMeasure;
	}

	/**
	 * Initializes the audio engine with the given parameters, creates the
	 * {@link AudioTrack} in streaming mode, loads the sound set, and starts
	 * the {@link SoundProducer} background thread in paused state.
	 *
	 * @param context        application context for asset access
	 * @param pcmBuffersPerTrack unused; the current sound index is loaded
	 * @param suggestedSampleRate sample rate of the audio track
	 * @param useScoped      unused
	 * @param sounds         the list of available {@link SoundSample} entries
	 */
	@Override
	public void start2(Context context, int pcmBuffersPerTrack, int suggestedSampleRate, boolean useScoped, ArrayList sounds)
	{
		this.sounds = sounds;

		Arrays.fill(beatAccents, false);

		sampleRate = suggestedSampleRate;

		// Size of the producer buffer in bytes
		int timeoutBuffer = 10;
		// This is (sampleRate * 6 + 10) * 8 bytes. At 44100 Hz that is 2,116,880 bytes, about 24 s
		// of mono 16-bit audio, so the first write happens only after that much audio has been
		// produced.
		bufferBytes = ((sampleRate * 6 + timeoutBuffer) * 16) / 2;

		int minBufferSizeMono = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The track buffer is twice the minimum mono size.
		int bufferSize = minBufferSizeMono * 2;

		// Audio track is configured in STREAM mode for synchronized mono 16-bit playback
		audioTrack = new AudioTrack(
				new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build(),
				new AudioFormat.Builder()
						.setSampleRate(sampleRate)
						.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.build(),
				bufferSize,
				AudioTrack.MODE_STREAM,
				AudioManager.AUDIO_SESSION_ID_GENERATE);

		// Only a toast is shown here and setup continues. Play and pause are skipped later unless
		// the state is STATE_INITIALIZED.
		if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
		{
			Toast.makeText(context, "Metronome is unable to initialize audio due to unavailable memory.", Toast.LENGTH_LONG).show();
		}

		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
		{
			/** Called by AudioTrack when the head reaches a notification marker - advances to the next beat. */
			@Override
			public void onMarkerReached(AudioTrack track)
			{
				// Prepare next marker position (always use beatIndex as the base)
				beatIndex++;
				// Keeps the counter non-negative if it wraps past Integer.MAX_VALUE.
				if (beatIndex < 0)
					beatIndex = 0;

				// The marker for beatIndex has just fired, so the one for the following beat is
				// armed now.
				int nextBeatIndex = beatIndex + 1; // look ahead one beat
				int nextBeatPos = beatFrame(sampleRate, tempoBpm, beatLength, nextBeatIndex);

				// Set next notification position, shifted by the sync delay
				if (audioTrack != null)
				{
					// Integer division truncates the rate: at 44100 Hz, 100 ms gives 44 * 100 =
					// 4400 frames, not 4410. A negative delay moves the marker earlier.
					int beatOffset = (sampleRate / 1000) * latencyMs; // sync delay in frames
					nextBeatPos += beatOffset;

					// Fall back to the unshifted position
					if (nextBeatPos <= 0)
						nextBeatPos = beatFrame(sampleRate, tempoBpm, beatLength, nextBeatIndex);

					audioTrack.setNotificationMarkerPosition(nextBeatPos);
				}

				// Report the next beat
				int tick = getCurrentBeat();
				// Counts measures on tick 1, including the very first beat.
				if (1 == tick)
					measureCount++;

				if (beatListener != null)
					beatListener.onBeat(tick, measureCount);
			}

			@Override
			public void onPeriodicNotification(AudioTrack track)
			{
				Log.d("## Metronome_AudioTrack", "onPeriodicNotification() - Called");
			}
		});

		// Initialize marker
		audioTrack.setNotificationMarkerPosition(0);
		audioTrack.setVolume(volumePercent / 100.0f);

		// Silently load initial sound
		loadSoundSet(context, activeSet, this.soundIndex);

		// Create producing thread object and start it
		producer = new SoundProducer();
		// pause() locks pauseLock on this thread, so resume() must be called later from the same
		// thread, because a ReentrantLock can only be unlocked by its owner. Pausing before the
		// thread starts makes run() block in awaitResume().
		producer.pause();
		new Thread(producer).start();
	}

	@Override
	public void setRunning(boolean enable)
	{
		if (!enable)
		{
			stopPlayback();
		}
		else
		{
			// On a restart while playing, the count is lowered by one because the first beat after
			// the restart is tick 1 and raises it again. The current measure number is therefore
			// repeated rather than skipped.
			if (playing)
			{
				stopPlayback();
				--measureCount;
				if (measureCount < 0)
					measureCount = 0;
			}
			else
				measureCount = 0;

			startPlayback();
		}
	}

	/** Changes the beat type (1, 2, 3, 4, or 8) and restarts playback if it was running. */
	@Override
	public boolean setBeatLength(int beatLen)
	{
		Log.d("## Metronome_AudioTrack", "SetBeatsLength() - Called");
		boolean result = false;

		if (beatLen != beatLength)
		{
			// Supported beat types are 1(1/1), 2(1/2), 3(1/3), 4(1/4), and 8(1/8) 
			// We need to pause Sound Track during configuration changes
			if (1 == beatLen || 2 == beatLen || 3 == beatLen || 4 == beatLen || 8 == beatLen)
			{
				boolean wasPlaying = playing;

				if (wasPlaying)
					stopPlayback();

				beatLength = beatLen;

				if (wasPlaying)
					startPlayback();

				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean setTempoBpm(int bpm)
	{
		Log.d("## Metronome_AudioTrack", "SetTempoBpm() - Called");
		boolean result = false;

		if (bpm != tempoBpm)
		{
			if (bpm >= 10 && bpm <= 500)
			{
				boolean wasPlaying = playing;

				if (wasPlaying)
					stopPlayback();

				tempoBpm = bpm;

				if (wasPlaying)
					startPlayback();

				result = true;
			}
		}

		return result;
	}

	@Override
	public void setMuteStatus(boolean enable)
	{
		muted = enable;
		if (audioTrack != null)
			audioTrack.setVolume(muted ? 0.0f : volumePercent / 100.0f);
	}

	@Override
	public boolean isMuted()
	{
		return muted;
	}

	/** Changes the sound set by loading new samples into the inactive set, then switching to it (restarting playback if running). */
	@Override
	public void setSoundPatch(Context context, int soundIndex)
	{
		// Toggles between sets 0 and 1, so the new sound loads while the producer may still read
		// the active set.
		int newIndex = 1 - activeSet;

		loadSoundSet(context, newIndex, soundIndex);

		if (playing)
		{
			stopPlayback();
			this.soundIndex = soundIndex;
			// The set is switched only while stopped, so no single pass mixes samples from two
			// sets.
			activeSet = newIndex;
			startPlayback();
		}
		else
		{
			this.soundIndex = soundIndex;
			activeSet = newIndex;
		}
	}

	@Override
	public boolean setVolumeLevel(int vol)
	{
		boolean result = false;

		// Returns false before start2() has created the track, or when the value is unchanged.
		if (audioTrack != null && vol != volumePercent)
		{
			if (vol >= 0 && vol <= 100)
			{
				volumePercent = vol;
				audioTrack.setVolume(muted ? 0.0f : volumePercent / 100.0f);
				result = true;
			}
		}

		return result;
	}

	@Override
	public int getVolumeLevel()
	{
		return volumePercent;
	}

	@Override
	public final boolean[] getAccentBeats()
	{
		// Returns the live array, not a copy, so changes made by a caller affect the next produced
		// beats.
		return beatAccents;
	}

	/**
	 * Toggles whether accent beats are audibly distinguished during playback.
	 * When disabled, all beats use the regular (non-accented) sound.
	 */
	@Override
	public void setPlayingAccentBeatsEnabled(boolean enable)
	{
		if (enable != accentEnabled)
		{
			boolean wasPlaying = playing;

			if (wasPlaying)
				stopPlayback();

			accentEnabled = enable;
			if (wasPlaying)
				startPlayback();
		}
	}

	/** Changes the sub-tick pattern of a beat and restarts playback if it was running. */
	@Override
	public boolean setBeatPattern(int pattern)
	{
		Log.d("## Metronome_AudioTrack", "SetBeatPattern() - Called");
		boolean result = false;

		if (pattern != beatPattern)
		{
			boolean wasPlaying = playing;

			// Pause the Sound Track if necessary
			if (wasPlaying)
				stopPlayback();

			// Set new beat pattern and update control variables.
			beatPattern = pattern;
			// Each decimal digit of the pattern is one sub-tick read left to right, with 1
			// sounding and 0 silent. For example, 1011 enables slots 0, 2 and 3 with patternSize
			// 4. An unknown value falls back to four sounding sub-ticks but is still stored in
			// beatPattern.
			Arrays.fill(beatEnabled, false);
			switch (beatPattern)
			{
				case 1:
					beatEnabled[0] = true;
					patternSize = 1;
					break;
				case 11:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					patternSize = 2;
					break;
				case 101:
					beatEnabled[0] = true;
					beatEnabled[2] = true;
					patternSize = 3;
					break;
				case 111:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					patternSize = 3;
					break;
				case 1001:
					beatEnabled[0] = true;
					beatEnabled[3] = true;
					patternSize = 4;
					break;
				case 1011:
					beatEnabled[0] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					patternSize = 4;
					break;
				case 1101:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[3] = true;
					patternSize = 4;
					break;
				case 1111:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					patternSize = 4;
					break;
				case 10111:
					beatEnabled[0] = true;
					beatEnabled[1] = false;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					beatEnabled[4] = true;
					patternSize = 5;
					break;
				case 11011:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = false;
					beatEnabled[3] = true;
					beatEnabled[4] = true;
					patternSize = 5;
					break;
				case 11101:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = false;
					beatEnabled[4] = true;
					patternSize = 5;
					break;
				case 11111:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					beatEnabled[4] = true;
					patternSize = 5;
					break;
				case 111111:
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					beatEnabled[4] = true;
					beatEnabled[5] = true;
					patternSize = 6;
					break;
				default:
					Log.d("## Metronome_AudioTrack", "HandleBeatPatternChange() - not supported Beat Pattern Type: " + pattern);
					// Set default
					beatEnabled[0] = true;
					beatEnabled[1] = true;
					beatEnabled[2] = true;
					beatEnabled[3] = true;
					patternSize = 4;
					break;
			}

			// Resume Sound Track 			 
			if (wasPlaying)
				startPlayback();

			result = true;
		}

		return result;
	}

	@Override
	public void stop()
	{
		if (audioTrack != null)
			audioTrack.release();

		// Ends the producer thread; resume() lets a paused one leave awaitResume() and see it.
		if (producer != null)
		{
			producer.running = false;
			producer.resume();
		}
	}

	@Override
	public boolean setBeatsPerMeasure(int beats)
	{
		Log.d("## Metronome_AudioTrack", "SetBeatsPerMeasure() - Called");
		boolean result = false;

		if (beats != beatsPerMeasure)
		{
			// The upper bound matches the size of beatAccents, which is indexed by the position
			// within the measure.
			if (beats <= MAX_BEATS && beats >= 1)
			{
				boolean wasPlaying = playing;

				if (wasPlaying)
					stopPlayback();

				beatsPerMeasure = beats;

				if (wasPlaying)
					startPlayback();

				result = true;
			}
		}

		return result;
	}

	@Override
	public void setBeatListener(BeatListener listener)
	{
		beatListener = listener;
	}

	@Override
	public int getTempoBpm()
	{
		return tempoBpm;
	}

	@Override
	public int getBeatPattern()
	{
		return beatPattern;
	}

	@Override
	public void setSyncDelayMilliSec(int delayMilliSec) { latencyMs = delayMilliSec; }

	/**
	 * Background thread that continuously pre-generates PCM audio for upcoming beats.
	 * When paused it waits on {@link #pauseLock}; when resumed it fills the
	 * buffer starting at the next beat and writes it to the streaming {@link AudioTrack}.
	 */
	private class SoundProducer implements Runnable
	{
		private final ReentrantLock pauseLock = new ReentrantLock();
		private final ReentrantLock runLock = new ReentrantLock();
		/**
		 * The size is read once, when the producer is created, so bufferBytes must be set before
		 * the SoundProducer is constructed.
		 */
		private final byte buffer[] = new byte[bufferBytes];
		private volatile boolean paused = false;
		private volatile boolean running = false;

		/** Copies up to {@code numSamples} from source into target at {@code offset}, zero-filling if source is shorter. */
		private int copySamples(byte[] target, int offset, int numSamples, byte[] source)
		{
			int index = 0;

			// Copy samples from source array to target array
			for (; index < source.length && index < numSamples && (offset + index) < target.length; ++index)
			{
				target[offset + index] = source[index];
			}

			// Fill rest of the samples with 0 
			for (; (offset + index) < target.length && index < numSamples; ++index)
			{
				target[offset + index] = 0;
			}

			return index;
		}

		/** Fills up to {@code numSamples} positions in the buffer at {@code offset} with zeros. */
		private int fillSilence(byte[] target, int offset, int numSamples)
		{
			int index = 0;

			// Fill samples with 0
			for (; (offset + index) < target.length && index < numSamples; ++index)
			{
				target[offset + index] = 0;
			}

			return index;
		}

		/** Blocks until the pause lock is released (i.e. until {@link #resume()} is called). */
		private void awaitResume()
		{
			pauseLock.lock();
			pauseLock.unlock();
		}

		/** Acquires and immediately releases the run lock, waiting for the producer thread to finish its current fill. */
		private void awaitRunLock()
		{
			runLock.lock();
			runLock.unlock();
		}

		/**
		 * Pauses the producer thread. Acquires the pause lock (causing the run
		 * loop to block on {@link #awaitResume()}), clears the position marker,
		 * and pauses the underlying {@link AudioTrack}.
		 */
		void pause()
		{
			// Pause only if we are running
			if (!paused)
			{
				// Prepare pause lock
				pauseLock.lock();

				// Set pause flag
				paused = true;

				// Disable position notification marker
				if (audioTrack != null)
				{
					audioTrack.setNotificationMarkerPosition(0);

					// Pause the audio-player
					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
					{
						audioTrack.pause();
						audioTrack.flush(); // Discard frames that haven't been played
					}
				}

				// Returns only once run() has released runLock, which means the fill loop has seen
				// paused and left the current pass.
				awaitRunLock();
			}
		}

		/**
		 * Resumes the producer thread by releasing the pause lock and calling
		 * {@link AudioTrack#play()} on the underlying track.
		 */
		void resume()
		{
			// Resume only if we are already paused
			if (paused)
			{
				// Reset pause flag
				paused = false;

				if (audioTrack != null)
				{
					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
					{
						// Discard old data if playback had advanced
						if (audioTrack.getPlaybackHeadPosition() > 0)
							audioTrack.flush();

						// Resume AudioTrack
						audioTrack.play();
					}
				}

				pauseLock.unlock();
			}
		}

		/**
		 * Main producer loop. Runs until {@link #running} is set to {@code false}.
		 * <p>
		 * On each iteration it waits for {@link #resume()}, then fills the
		 * buffer with beat audio (handling accent, subdivision, and
		 * silence sub-ticks per the current {@link #patternSize}) and writes
		 * the buffer to the {@link AudioTrack} whenever it is full.
		 * A write error ends the producer.
		 */
		@Override
		public void run()
		{
			int beatInMeasure = 0;
			int currentBeatIndex = 0;
			int byteOffset = 0;
			int bufferCnt = 0;
			int beatStartFrame = 0;
			int beatSize = 0;
			int slotBytes = 0;
			int tempoBpm = 0;
			int beatLength = 0;

			running = true;

			while (running)
			{
				awaitResume();

				// Lock producer while producing samples
				runLock.lock();

				// Initialize variables 
				currentBeatIndex = beatIndex + 1; // next buffered beat
				// Only tempo and beat length are snapshotted. patternSize, beatsPerMeasure,
				// accents and activeSet are read live, so the setters restart playback to begin a
				// new pass.
				tempoBpm = AudioTrackMetronome.this.tempoBpm; // snapshot - avoid mid-loop tempo change
				beatLength = AudioTrackMetronome.this.beatLength; // snapshot - avoid beat type length change
				byteOffset = 0;

				// Produce buffer of samples 
				while (running && !paused)
				{
					// Calculate and prepare the buffer size  
					beatStartFrame = beatFrame(sampleRate, tempoBpm, beatLength, currentBeatIndex);
					beatSize = beatFrame(sampleRate, tempoBpm, beatLength, currentBeatIndex + 1) - beatStartFrame;
					slotBytes = (beatSize / patternSize);
					slotBytes = (slotBytes * 2); // 16-bit samples take two bytes each
					beatSize = (beatSize * 2); //convert length to bytes length 

					// Write out, if the buffer is full
					if ((buffer.length - byteOffset) < beatSize)
					{
						//buffer is full write samples to AudioTrack     
						try
						{
							// If a pause arrived during the fill, the produced audio is dropped
							// rather than written to the flushed track.
							if (running && !paused)
							{
								// An error code means the track is released or was never
								// initialized, so no later write can succeed: the producer ends.
								if (audioTrack.write(buffer, 0, byteOffset) < 0)
									running = false;
							}
							byteOffset = 0;

							continue;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
					}

					// Tick the metronome to produce the sound for a beat 
					beatInMeasure = currentBeatIndex % beatsPerMeasure; // beat position in the measure

					// Produce sound samples
					bufferCnt = 0;
					for (int i = 0; i < patternSize; ++i)
					{
						// Slot 0 always sounds, either as accent or regular, whatever
						// beatEnabled[0] holds.
						if (0 == i)
						{
							if (accentEnabled && beatAccents[beatInMeasure])
								bufferCnt += copySamples(buffer, byteOffset + bufferCnt, slotBytes, accentSamples[activeSet]);
							else
								bufferCnt += copySamples(buffer, byteOffset + bufferCnt, slotBytes, regularSamples[activeSet]);

							continue;
						}

						// Process middle tick(s)
						if (beatEnabled[i])
							bufferCnt += copySamples(buffer, byteOffset + bufferCnt, slotBytes, subdivisionSamples[activeSet]);
						else
							bufferCnt += fillSilence(buffer, byteOffset + bufferCnt, slotBytes);
					}

					// Fill rest of the samples with 0 
					for (; bufferCnt < beatSize; ++bufferCnt)
						buffer[byteOffset + bufferCnt] = 0;

					byteOffset += bufferCnt;

					// Prevent integer overflow
					currentBeatIndex++;
					if (currentBeatIndex < 0)
						currentBeatIndex = 0;
				}

				// Unlock producer lock 
				runLock.unlock();
			}

			Log.d("## Metronome_AudioTrack", "SoundProducingThreadTask.run() - Exiting...");
		}
	}
}
