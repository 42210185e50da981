/*
 * Drives the main metronome screen: onViewCreated finds the views and attaches listeners that turn
 * taps, seek-bar drags and button presses into changes on the current Song from SetListManager and
 * on the MetronomeController engine. Each edit takes the same path: a set or handle method writes
 * the Song and the engine only when the value differs, then update methods read the Song and
 * engine back and repaint. Engine events arrive through engineListener, which is attached in
 * onResume and cleared in onPause, so beat lights, measure, elapsed times and the start/stop
 * button follow playback only while the fragment is resumed. The tempo paths here keep the tempo
 * within 10 to 500 BPM, and the seek bar holds tempo minus 10. refreshContent repaints everything
 * and needs every view field already found.
 */
package app.pg.stagemetronome;

import app.session.SetListManager;
import app.session.Song;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.SyncDelayDialog;
import app.ui.TempoEntryDialog;
import pg.app.libmetronomeengine.MetronomeController;
import app.screen.ActivityTitleHelper;
import app.toast.ToastHelper;

public class FragMainDefault extends RefreshableFragment {
	// Tap tempo timing
	private long mLastTapTimeMs = 0L;
    /**
     * Smoothed gap between taps in milliseconds; it stays 0 until two taps fall within 6000 ms of
     * each other, and computeTapTempo turns it into BPM as 60000 divided by it.
     */
    private long mTapIntervalMs = 0L;
    /**
     * True until the first gap of a tap run has been measured; that first gap is taken as it is,
     * and later gaps are blended into mTapIntervalMs.
     */
    private boolean mFirstTapPending = true;

	private TextView mSongListNameView = null;
	private TextView mCurrentSongNameView = null;
	private TextView mCurrentSongIndexView = null;
	private TextView mTotalSongCountView = null;

	/**
	 * Both arrays get 16 entries in onViewCreated, index 0 for beat 1. The layout entry is shown
	 * or hidden according to the meter, while the text entry carries the light background and
	 * holds the beat number that the click handler parses.
	 */
	private LinearLayout[] mBeatLightLayouts = null;
	private TextView[] mBeatLightTextViews = null;

	// Meter buttons
	private Button mMeter1By4Button = null;
	private Button mMeter2By4Button = null;
	private Button mMeter3By4Button = null;
	private Button mMeter4By4Button = null;
	private Button mMeter5By4Button = null;
	private Button mMeter6By4Button = null;
	private Button mMeter7By4Button = null;
	private Button mMeter8By4Button = null;
	private Button mMeter9By4Button = null;
	private Button mMeter10By4Button = null;
	private Button mMeter11By4Button = null;
	private Button mMeter12By4Button = null;
	private Button mMeter13By4Button = null;
	private Button mMeter14By4Button = null;
	private Button mMeter15By4Button = null;
	private Button mMeter16By4Button = null;

	// Beat pattern buttons
	private ImageButton mBeatPattern1Button = null;
	private ImageButton mBeatPattern11Button = null;
	private ImageButton mBeatPattern111Button = null;
	private ImageButton mBeatPattern101Button = null;
	private ImageButton mBeatPattern1111Button = null;
	private ImageButton mBeatPattern1001Button = null;
	private ImageButton mBeatPattern1011Button = null;
	private ImageButton mBeatPattern1101Button = null;
	private ImageButton mBeatPattern11111Button = null;
	private ImageButton mBeatPattern11011Button = null;
	private ImageButton mBeatPattern10111Button = null;
	private ImageButton mBeatPattern11101Button = null;

	private TextView mCurrentMeasureView = null;
    private TextView mCurrentBeatView = null;

	private TextView mSoundPackNameView = null;
	private Button mNoteDurationButton = null;

	// Timers
    private TextView mTotalElapsedTimeView = null;
	private TextView mSessionElapsedTimeView = null;

	/**
	 * Runs the repeat steps of all four long-press tempo buttons; the 1 BPM long-click listeners
	 * post on it through this package-visible field.
	 */
	final Handler uiHandler = new Handler();
    /**
     * Holds the repeat step started most recently by any of the four long-press tempo buttons.
     * Each step reposts this field rather than itself, so a new long press replaces the chain that
     * keeps running.
     */
    Runnable repeatRunnable;

	private LinearLayout mStartStopLayout = null;
    private ImageView mStartStopIcon = null;
    private TextView mStartStopCaptionView = null;

	private TextView mCurrentTempoView = null;
    private SeekBar mTempoSeekBar = null;
	private TextView mCurrentTempoNameView = null;

    // Opens the tempo entry dialog when the tap area is held
	private final Handler mRepeatHandler = new Handler();
    private final Runnable mTapRepeatRunnable = new Runnable() {
        @Override
        public void run() {

            // Does nothing when getActivity() returns null, since the dialog needs getActivity().getSupportFragmentManager().
            if (FragMainDefault.this.getActivity() != null) {
                // Reset tapping state
                resetTapState();

                // The tap that began the hold was already counted by computeTapTempo on
                // ACTION_DOWN; the reset above keeps it from pairing with the next tap after the
                // dialog.
                TempoEntryDialog.show(
                        FragMainDefault.this.getActivity().getSupportFragmentManager()
                );
            }
        }
    };

    // Connect to engine callback
    private final MetronomeController.MetronomeCallback engineListener = new MetronomeController.MetronomeCallback() {
        // Beat visuals are drawn only when getActivity() is non-null and isAdded() is true.
        @Override
        public void onBeat(final int beat, final int measure) {

            if (FragMainDefault.this.getActivity() == null) return;

			if (FragMainDefault.this.isAdded()) {

				// Guarded by the getActivity() check above, but the null check stays in case getActivity() changes in
				// between.
				final ActivityMain activity =
						(ActivityMain) FragMainDefault.this.getActivity();

                if (activity != null) {
                    activity.flashBackground();
                }

				// The lit beat is read back from MetronomeController.getCurrentBeat rather than
				// from the beat argument, so the lights show the engine state at drawing time.
				updateCurrentBeatHighlight();
				updateMeasureDisplay();

			}

        }

        @Override public void onTick(final int elapsedTotal, final int elapsedSession) {

			if (FragMainDefault.this.getActivity() == null) return;


			if (FragMainDefault.this.isAdded()) {

				// Update session and total elapsed times
				updateElapsedTimes();

			}

        }

        // Unlike onBeat and onTick, this does not check getActivity() and touches the views directly.
        @Override public void onStart() {
            updateElapsedTimes();
            updateStartStopButton();
			updateMeasureDisplay();
        }

        @Override public void onStop(boolean autoMuted) {
			// This callback redraws no views; it only shows a toast when autoMuted is true.
			if (autoMuted) {
                ToastHelper.getInstance().show(FragMainDefault.this.getActivity(), "Auto-muted");
			}
        }

        @Override public void onPause(boolean autoStopped) {

            // Elapsed times, beat lights, start/stop button and measure are all re-read from the
            // engine, so the screen matches it after the pause; the toast is added only when
            // autoStopped is true.
            updateElapsedTimes();
            updateCurrentBeatHighlight();
            updateStartStopButton();
			updateMeasureDisplay();

			if (autoStopped) {
                ToastHelper.getInstance().show(FragMainDefault.this.getActivity(), "Auto-stopped");
			}

        }

        @Override public void onRestart() {
            // Same redraw as onPause, without a toast.
            updateElapsedTimes();
            updateCurrentBeatHighlight();
            updateStartStopButton();
			updateMeasureDisplay();
        }
    };

	/*
	    Accessors and Mutators methods
	 */

	private void updateSoundPackName() {
		mSoundPackNameView.setText(
				MetronomeController
						.getInstance()
						.getSoundName()
		);
	}

	private void updateStartStopButton() {
		// Caption, icon and background follow isRunning at call time: Stop while running, Start
		// otherwise. Only the engine callbacks and refreshContent call this; the start/stop touch
		// handler does not.
		if (MetronomeController
					.getInstance()
					.isRunning()) {

			mStartStopCaptionView.setText(getResources().getString(R.string.str_act_main_btn_stop));
			mStartStopIcon.setImageResource(R.drawable.ic_btn_stop_white_48px);
			mStartStopLayout.setBackgroundResource(R.drawable.btn_bg_stop);

		} else {

			mStartStopCaptionView.setText(getResources().getString(R.string.str_act_main_btn_start));
			mStartStopIcon.setImageResource(R.drawable.ic_btn_start_white_48px);
			mStartStopLayout.setBackgroundResource(R.drawable.btn_bg_start);

		}
	}

	/**
	 * Package-visible so the 1 BPM repeat runnables can call it after each step.
	 */
	void updateTempoDisplay() {

		Log.d("####### FragMainDefault","GuiReflectCurrentTempoBpm() - called");

		// The tempo comes from the current Song, not from the engine, so callers update the Song
		// first, as setTempoValue does.
		Song current = SetListManager.getInstance().getCurrentSongValue();
		mCurrentTempoView.setText(String.valueOf(current.getTempo()));
		mCurrentTempoNameView.setText(MetronomeController.getTempoName(current.getTempo()));
		// Progress is tempo minus 10 to fit the seek bar's 0 to 490 range: 120 BPM shows as 110,
		// 500 BPM as 490. The listener receives this change with fromUser false and does not write
		// it back.
		mTempoSeekBar.setProgress(current.getTempo() - 10);

	}

	/**
	 * Does nothing when getActivity() returns null or the pattern is unchanged. Pattern codes are the
	 * decimal ints used in the button names, such as 1011.
	 */
	private void handleBeatPatternChange(int beatPatternNew) {

		Log.d("####### FragMainDefault","HandleBeatPatternChange() - called");

		ActivityMain activityMain = (ActivityMain) getActivity();
		Song song = SetListManager.getInstance().getCurrentSongValue();

		if (activityMain != null) {
			if (song.getPattern() != beatPatternNew) {

				// The Song is written before the engine and before the redraw, because
				// updateBeatPatternButtons reads the pattern back from the Song.
				song.setPattern(beatPatternNew);
				MetronomeController.getInstance().setBeatPattern(beatPatternNew);

				updateBeatPatternButtons();
				updateSongLabels();

			}
		}

	}

	private void handleBeatsPerMeasureChange(int noOfBeatsNew) {

		Log.d("####### FragMainDefault","HandleBeatsPerMeasureChange() - called");

	   	Song song = SetListManager.getInstance().getCurrentSongValue();


	   	// Pressing the meter that is already selected does nothing, not even a redraw.
	   	if (song.getMeter() != noOfBeatsNew) {

			// The Song gets the new meter before the redraws, since updateBeatLights and
			// updateMeterButtons read it back. updateCurrentBeatHighlight follows updateBeatLights
			// so the playing beat is lit again after all lights were reset.
			setBeatsPerMeasure(noOfBeatsNew);

			updateBeatLights();

			updateCurrentBeatHighlight();
			updateMeterButtons();

			updateSongLabels();

		}


	}

	private void toggleNoteDuration() {


		Song song = SetListManager.getInstance().getCurrentSongValue();
		// Cycles 1 -> 2 -> 4 -> 8 -> 1. A stored length that is none of these matches no branch
		// and stays unchanged, though the labels and lights below are still redrawn.
		if (1 == song.getBeatLength()) {
			setNoteDuration(2);
		} else if (2 == song.getBeatLength()) {
			setNoteDuration(4);
		} else if (4 == song.getBeatLength()) {
			setNoteDuration(8);
		} else if (8 == song.getBeatLength()) {
			setNoteDuration(1);
		}

		// The meter captions also change with the length: 4/4 becomes 4/8 after switching from 4
		// to 8.
		updateBeatLengthLabels();
		updateBeatLights();

		updateSongLabels();

	}

	private void resetTapState() {

		// With mLastTapTimeMs at 0, the next tap looks far more than 6000 ms late, so
		// computeTapTempo starts a new run instead of measuring a gap.
		mLastTapTimeMs = 0L;
		mTapIntervalMs = 0L;
        mFirstTapPending = true;

	}

	private void setNoteDuration(int noteDurationNew) {

		Song song = SetListManager.getInstance().getCurrentSongValue();

		// The Song and the engine are set together and only on a change, so selecting the current
		// length again sends nothing to the engine.
		if (song.getBeatLength() != noteDurationNew) {

			song.setBeatLength(noteDurationNew);
			MetronomeController.getInstance().setBeatLength(noteDurationNew);

		}

	}

	private void setBeatsPerMeasure(int noOfBeatsNew) {

		Song song = SetListManager.getInstance().getCurrentSongValue();

		// Same only-on-change rule as setNoteDuration; handleBeatsPerMeasureChange already
		// compares, so this second check passes whenever it is reached from there.
		if (song.getMeter() != noOfBeatsNew) {

			song.setMeter(noOfBeatsNew);
			MetronomeController.getInstance().setBeatsPerMeasure(noOfBeatsNew);

		}

	}

	/** Set the tempo value */
	void setTempoValue(int tempoNew) {

		Song song = SetListManager.getInstance().getCurrentSongValue();

		// Song and engine change together and only when the value differs. This method does no
		// range check; every caller here clamps to 10 to 500 first.
		if (song.getTempo() != tempoNew) {

			song.setTempo(tempoNew);
			MetronomeController.getInstance().setTempoBpm(tempoNew);

		}

	}

	/** Compute tapped tempo: average new interval with previous.*/
	private void computeTapTempo() {

		// Wall-clock milliseconds; each gap is measured against mLastTapTimeMs, which is stored at
		// the end of every call.
		final long now = System.currentTimeMillis();

		// A gap over 6000 ms, which includes the first tap after resetTapState, starts a new run:
		// no tempo is set and only the timestamp is kept.
		if (now - mLastTapTimeMs > 6000) {

			mFirstTapPending = true;
			mTapIntervalMs = 0L;

		} else {

			long deltaMs = now - mLastTapTimeMs;
			// Example: gaps of 500 ms and then 600 ms give an interval of 500, then (500*3 + 600)
			// / 4 = 525 ms, so the running value weighs three quarters and the new gap one
			// quarter.
			if (mFirstTapPending) {

				mFirstTapPending = false;
				// Use first delta directly as initial interval
				mTapIntervalMs = deltaMs;

			} else {

				// Average with previous to smooth
				mTapIntervalMs = (long) ((mTapIntervalMs*3L + deltaMs)/4.0);

			}

			// Integer division truncates: 525 ms gives 60000 / 525 = 114 BPM. A 100 ms interval
			// gives 600, which the clamp below lowers to 500.
			int newTempo = (int) (60000L / mTapIntervalMs);

			// Clamp
			if (newTempo > 500) {

				newTempo = 500;

			} else if (newTempo < 10) {

				newTempo = 10;

			}

			// setTempoValue sends nothing when the tapped tempo equals the current one; display
			// and labels are redrawn either way.
			setTempoValue(newTempo);

			updateTempoDisplay();
			updateSongLabels();

		}

		// Stored for every tap, including one that only starts a run.
		mLastTapTimeMs = now;

	}

	private void updateBeatLights() {

		Song song = SetListManager.getInstance().getCurrentSongValue();

		// Walks all 16 lights: those at or past the meter are GONE, so meter 3 shows beats 1 to 3.
		// Each visible light gets its off look, accented or plain, so this also clears the
		// current-beat highlight.
		for (int beatIdx = 0; beatIdx < 16; beatIdx++) {

			if (beatIdx < song.getMeter()) {

				mBeatLightLayouts[beatIdx].setVisibility(View.VISIBLE);

				if (song.isAccented(beatIdx)) {

					mBeatLightTextViews[beatIdx].setBackgroundResource(R.drawable.beat_light_off_accent);

				} else {

					mBeatLightTextViews[beatIdx].setBackgroundResource(R.drawable.beat_light_off);

				}

			} else {

				mBeatLightLayouts[beatIdx].setVisibility(View.GONE);

			}
		}
	}

	private void updateBeatLengthLabels() {

		Log.d("####### FragMainDefault","GuiReflectCurrentBeatLength() - called");

		Song song = SetListManager.getInstance().getCurrentSongValue();
		// The note-duration caption is built from the stored length; a length other than 1, 2, 4
		// or 8 leaves it as x/, while the meter captions below use the raw number.
		String noteDuration = "x/";

		if (1 == song.getBeatLength()) {

			noteDuration += "1";

		} else if (2 == song.getBeatLength()) {

			noteDuration += "2";

		} else if (4 == song.getBeatLength()) {

			noteDuration += "4";

		} else if (8 == song.getBeatLength()) {

			noteDuration += "8";

		}

		int beatLength = song.getBeatLength();

		mNoteDurationButton.setText(noteDuration);
		// Each meter caption is its beat count over the current length, for example 7/8 when the
		// length is 8.
		mMeter1By4Button.setText("1/" + beatLength);
		mMeter2By4Button.setText("2/" + beatLength);
		mMeter3By4Button.setText("3/" + beatLength);
		mMeter4By4Button.setText("4/" + beatLength);
		mMeter5By4Button.setText("5/" + beatLength);
		mMeter6By4Button.setText("6/" + beatLength);
		mMeter7By4Button.setText("7/" + beatLength);
		mMeter8By4Button.setText("8/" + beatLength);
		mMeter9By4Button.setText("9/" + beatLength);
		mMeter10By4Button.setText("10/" + beatLength);
		mMeter11By4Button.setText("11/" + beatLength);
		mMeter12By4Button.setText("12/" + beatLength);
		mMeter13By4Button.setText("13/" + beatLength);
		mMeter14By4Button.setText("14/" + beatLength);
		mMeter15By4Button.setText("15/" + beatLength);
		mMeter16By4Button.setText("16/" + beatLength);

	}

	/** Highlight the current beat. */
	private void updateCurrentBeatHighlight() {

		int beat1based = MetronomeController.getInstance().getCurrentBeat(); // 0 = none

		mCurrentBeatView.setText(String.valueOf(beat1based));

		// The engine beat is 1-based, so beat 3 lights index 2. A value of 0 takes the else
		// branch, where updateBeatLights turns every light off.
		if (beat1based > 0) {

			int idx = beat1based - 1;
			Song song = SetListManager.getInstance().getCurrentSongValue();

			// A beat past the 16 lights is not lit. The isAccented lookups are limited by the
			// accent array length, so a light past the end of that array gets the plain look.
			if (idx < mBeatLightTextViews.length) {

				if (idx < song.getAccents().length
						&& song.isAccented(idx)) {

					mBeatLightTextViews[idx].setBackgroundResource(R.drawable.beat_light_on_accent);

				} else {

					mBeatLightTextViews[idx].setBackgroundResource(R.drawable.beat_light_on);

				}
			}

			// All other lights go to their off look, which darkens the light lit on the previous
			// beat; the loop covers all 16 views, hidden ones included.
			for (int i = 0; i < mBeatLightTextViews.length; i++) {

				if (i == idx) continue;

				if (i < song.getAccents().length
						&& song.isAccented(i)) {

					mBeatLightTextViews[i].setBackgroundResource(R.drawable.beat_light_off_accent);

				} else {

					mBeatLightTextViews[i].setBackgroundResource(R.drawable.beat_light_off);

				}
			}

		} else {

			updateBeatLights();

		}
	}

	private void updateBeatPatternButtons() {

		// Each of the 12 pattern codes is tested on its own: the matching button gets the selected
		// background and the others the unselected one, and the matched button is remembered for
		// the focus request.
		View focusToMove = null;

		int currentPattern = SetListManager.getInstance().getCurrentSongValue().getPattern();

		if (1 == currentPattern) {

			mBeatPattern1Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern1Button;

		} else {

			mBeatPattern1Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (11 == currentPattern) {

			mBeatPattern11Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern11Button;

		} else {

			mBeatPattern11Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (111 == currentPattern) {

			mBeatPattern111Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern111Button;

		} else {

			mBeatPattern111Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (101 == currentPattern) {

			mBeatPattern101Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern101Button;

		} else {

			mBeatPattern101Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (1111 == currentPattern) {

			mBeatPattern1111Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern1111Button;

		} else {

			mBeatPattern1111Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (1001 == currentPattern) {

			mBeatPattern1001Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern1001Button;

		} else {

			mBeatPattern1001Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (1011 == currentPattern) {

			mBeatPattern1011Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern1011Button;

		} else {

			mBeatPattern1011Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (1101 == currentPattern) {

			mBeatPattern1101Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern1101Button;

		} else {

			mBeatPattern1101Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (11111 == currentPattern) {

			mBeatPattern11111Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern11111Button;

		} else {

			mBeatPattern11111Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (11011 == currentPattern) {

			mBeatPattern11011Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern11011Button;

		} else {

			mBeatPattern11011Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (10111 == currentPattern) {

			mBeatPattern10111Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern10111Button;

		} else {

			mBeatPattern10111Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

		if (11101 == currentPattern) {

			mBeatPattern11101Button.setBackgroundResource(R.drawable.btn_bg_selected);
			focusToMove = mBeatPattern11101Button;

		} else {

			mBeatPattern11101Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

        // When the stored pattern is none of the 12 codes, no button is marked and no focus
        // request is made; otherwise the button's parent is told through requestChildFocus that
        // this button holds focus.
        if(focusToMove != null) {

			focusToMove.getParent().requestChildFocus(focusToMove,focusToMove);

        }
	}

	private void updateMeterButtons() {

	   	// Works like updateBeatPatternButtons, for meters 1 to 16.
	   	View focusToMove = null;

		int currentNoOfBeats = SetListManager.getInstance().getCurrentSongValue().getMeter();

		if (1 == currentNoOfBeats) {

			mMeter1By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter1By4Button;

		} else {

			mMeter1By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (2 == currentNoOfBeats) {

			mMeter2By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter2By4Button;

		} else {

			mMeter2By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (3 == currentNoOfBeats) {

			mMeter3By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter3By4Button;

		} else {

			mMeter3By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (4 == currentNoOfBeats) {

			mMeter4By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter4By4Button;

		} else {

			mMeter4By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (5 == currentNoOfBeats) {

			mMeter5By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter5By4Button;

		} else {

			mMeter5By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (6 == currentNoOfBeats) {

			mMeter6By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter6By4Button;

		} else {

			mMeter6By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (7 == currentNoOfBeats) {

			mMeter7By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter7By4Button;

		} else {

			mMeter7By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (8 == currentNoOfBeats) {

			mMeter8By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter8By4Button;

		} else {

			mMeter8By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (9 == currentNoOfBeats) {

			mMeter9By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter9By4Button;

		} else {

			mMeter9By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (10 == currentNoOfBeats) {

			mMeter10By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter10By4Button;

		} else {

			mMeter10By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (11 == currentNoOfBeats) {

			mMeter11By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter11By4Button;

		} else {

			mMeter11By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (12 == currentNoOfBeats) {

			mMeter12By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter12By4Button;

		} else {

			mMeter12By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (13 == currentNoOfBeats) {

			mMeter13By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter13By4Button;

		} else {

			mMeter13By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (14 == currentNoOfBeats) {

			mMeter14By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter14By4Button;

		} else {

			mMeter14By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (15 == currentNoOfBeats) {

			mMeter15By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter15By4Button;

		} else {

			mMeter15By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}
		if (16 == currentNoOfBeats) {

			mMeter16By4Button.setBackgroundResource(R.drawable.btn_bg_selected);
            focusToMove = mMeter16By4Button;

		} else {

			mMeter16By4Button.setBackgroundResource(R.drawable.btn_bg_not_selected);

		}

        // A meter outside 1 to 16 marks no button and skips the focus request.
        if(focusToMove != null) {

        	focusToMove.getParent().requestChildFocus(focusToMove,focusToMove);

        }
	}

	private void updateElapsedTimes() {

		// Called from onTick and the start, pause and restart callbacks as well as refreshContent;
		// both values come straight from the engine in seconds and are passed to TimeFormatter.
		String sess = TimeFormatter.formatDuration(
				MetronomeController.getInstance().getElapsedSecSession()
		);
		mSessionElapsedTimeView.setText(sess);

		String tot  = TimeFormatter.formatDuration(
				MetronomeController.getInstance().getElapsedSecTotal()
		);
		mTotalElapsedTimeView.setText(tot);

	}

	private void updateMeasureDisplay() {

		mCurrentMeasureView.setText(
				String.valueOf(
						MetronomeController.getInstance().getCurrentMeasure()
				)
		);
	}

	private void updateSongCountLabels() {

		// The manager index is 0-based and is shown 1-based: index 0 in a set of 5 reads 1 of 5.
		mCurrentSongIndexView.setText(
				String.valueOf(SetListManager.getInstance().getCurrentSongIndex() + 1)
		);

		mTotalSongCountView.setText(
				String.valueOf(SetListManager.getInstance().getSongCount())
		);

	}

	/** Update the bottom Song and SetList name labels */
	void updateSongLabels() {

		String songTitle;
		// A leading * marks a current Song with unsaved changes, for example *Intro. The tempo,
		// meter, pattern, length and accent edits here all end with this call, so the mark appears
		// right after the edit.
		if (SetListManager.getInstance().isCurrentSongChanged()) {

			songTitle = "*" + SetListManager.getInstance().getCurrentSong().getTitle();

		} else {

			songTitle = SetListManager.getInstance().getCurrentSong().getTitle();

		}

		mCurrentSongNameView.setText(songTitle);
		mSongListNameView.setText(SetListManager.getInstance().getActiveSetListName());

	}

	/*
	    Fragment life cycle
	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Display layout
		return inflater.inflate(R.layout.frag_main_default, container, false);

    }

    /** Lifecycle methods */
    @Override
    public void onPause() {
        super.onPause();

		Log.d("####### FragMainDefault", "onPause() - called");

		// Clears the engine callback so beat and tick events no longer reach this fragment's views
		// while it is paused; onResume attaches it again.
		MetronomeController.getInstance().setCallback(null);

		final ActivityMain activity = (ActivityMain) getActivity();
		if (activity != null) {
            // Cleared here and set again in onResume, so the activity refers to this fragment only
            // while it is resumed.
            activity.setMetronomeFragment(null);
		}

		// Keeps a tap made before the pause from pairing with one made after it.
		resetTapState();

    }
    @Override
    public void onResume() {

		Log.d("####### FragMainDefault", "onResume() - called");

		super.onResume();

		final ActivityMain activity = (ActivityMain) getActivity();
		if (activity != null) {

			activity.setMetronomeFragment(this);
			ActivityTitleHelper.setTitle(activity, getResources().getString(R.string.frag_main_default_title), getClass().getName());

		}

		// The lights are brought up to date from the engine before the callback is attached, so
		// the screen is current when the first onBeat arrives.
		updateCurrentBeatHighlight();
		MetronomeController.getInstance().setCallback(engineListener);

    }

	@Override
	public void refreshContent() {

		// Called at the end of onViewCreated and after each song switch; every view it touches
		// must already be found, which is why it is the last step of onViewCreated.
		updateBeatLengthLabels();
		updateMeterButtons();
		updateBeatPatternButtons();
		updateTempoDisplay();
		updateSongLabels();
		updateSongCountLabels();
		updateStartStopButton();
		updateElapsedTimes();
		updateMeasureDisplay();
		updateSoundPackName();
		// updateBeatLights must come before updateCurrentBeatHighlight: it sets visibility and
		// turns every light off, after which the current beat is lit again.
		updateBeatLights();
		updateCurrentBeatHighlight();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Log.d("####### FragMainDefault","onViewCreated() - called");

		// Set list and song labels
		mSongListNameView = (TextView) view.findViewById(R.id.txtSetListName);
		mCurrentSongNameView  = (TextView) view.findViewById(R.id.txtCurrentSongName);
		mCurrentSongIndexView = (TextView) view.findViewById(R.id.txtCurrentSongIndex);
		mTotalSongCountView = (TextView) view.findViewById(R.id.txtTotalSongCount);

		// To allow Song navigation
		ImageButton prevSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongPrevious);
		ImageButton nextSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongNext);
		ImageButton addSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongNew);
		ImageButton saveSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongSave);
		ImageButton deleteSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongDelete);

		// Add event callbacks to song navigation buttons
		prevSongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final ActivityMain activity =
						(ActivityMain) getActivity();

				if (activity != null) {

					// Ensure current Song data is not changed
					if (SetListManager.getInstance().isCurrentSongChanged()) {

						// With unsaved changes and auto-save off, the save dialog is shown and the
						// switch is abandoned, so the user presses previous again after choosing.
						// With auto-save on, the Song is saved under its current title before
						// moving.
						if (!FragSettings.isAutoSaveChanges(getContext())) {

							AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
									AppDialogFragment.SaveSong,
									"dialog_song_save");

							return;

						} else {

							activity.saveSong(SetListManager.getInstance().getCurrentSongValue().getTitle());

						}
					}

					// Change to previous song
					SetListManager.getInstance().previousSong();

					// Apply attributes of the new Song on Engine
					activity.applySongToEngine();

					// Refresh for newly selected Song attributes
					refreshContent();

				}

			}

		});

		nextSongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final ActivityMain activity =
						(ActivityMain) getActivity();

				if (activity != null) {

					// Ensure current Song data is not changed
					if (SetListManager.getInstance().isCurrentSongChanged()) {

						// Same save guard as the previous-song button. After it the order is
						// switch song, apply it to the engine, then refreshContent, so the views
						// read the newly selected Song.
						if (!FragSettings.isAutoSaveChanges(getContext())) {

							AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
									AppDialogFragment.SaveSong,
									"dialog_song_save");

							return;

						} else {

							activity.saveSong(SetListManager.getInstance().getCurrentSongValue().getTitle());

						}
					}

					// Change to next song
					SetListManager.getInstance().nextSong();

					// Apply attributes of the new Song on Engine
					activity.applySongToEngine();

					// Refresh for newly selected Song attributes
					refreshContent();

				}

			}

		});

		addSongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ensure current Song data is not changed
				if (SetListManager.getInstance().isCurrentSongChanged()) {

					// Unlike previous and next, adding never auto-saves: any unsaved change shows
					// the save dialog and nothing is added.
					AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
							AppDialogFragment.SaveSong,
							"dialog_song_save");

				} else {

					final ActivityMain activity =
							(ActivityMain) getActivity();

					if (activity != null) {

						// Duplicate current song
						Song newSong = SetListManager.getInstance().getCurrentSong();
						// After the add, the song at the last index, getSongCount() - 1, is
						// selected: with 5 songs after adding, that is index 4.
						newSong.setTitle(SetListManager.getInstance().newSongName());
						SetListManager.getInstance().addSongToAllSongs(newSong);

						// Select added song
						SetListManager.getInstance().selectSong(SetListManager.getInstance().getSongCount() - 1);

						// Apply attributes of the new Song on Engine
						activity.applySongToEngine();

						// Refresh for newly selected Song attributes
						refreshContent();

						ToastHelper.getInstance().show(getActivity(), "Song " + SetListManager.getInstance().getCurrentSong().getTitle() + " created.");

					}

				}

			}

		});

		saveSongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ask to save a changed Song, otherwise offer to rename it
				if (SetListManager.getInstance().isCurrentSongChanged()) {

					AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
							AppDialogFragment.SaveSong,
							"dialog_song_save");

				} else {

					AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
							AppDialogFragment.RenameSong,
							"dialog_song_rename");

				}

			}

		});

		deleteSongButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// With exactly one song the unable dialog is shown in place of the delete dialog.
				if (SetListManager.getInstance().getSongCount() == 1) {

					AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
							AppDialogFragment.DeleteSongUnable,
							"dialog_song_delete_unable");

				} else {

					AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
							AppDialogFragment.DeleteSong,
							"dialog_song_delete");

				}

			}

		});

		/* ------------------ Accent Beats / Light Buttons Logic ------------------ */
		mBeatLightTextViews = new TextView[16];
		// Index i holds the views for beat i + 1, so llLight1 and txtLight1 sit at index 0;
		// updateBeatLights and updateCurrentBeatHighlight index into all 16.
		mBeatLightLayouts = new LinearLayout[16];

		mBeatLightLayouts[0] = (LinearLayout) view.findViewById(R.id.llLight1);
		mBeatLightLayouts[1] = (LinearLayout) view.findViewById(R.id.llLight2);
		mBeatLightLayouts[2] = (LinearLayout) view.findViewById(R.id.llLight3);
		mBeatLightLayouts[3] = (LinearLayout) view.findViewById(R.id.llLight4);
		mBeatLightLayouts[4] = (LinearLayout) view.findViewById(R.id.llLight5);
		mBeatLightLayouts[5] = (LinearLayout) view.findViewById(R.id.llLight6);
		mBeatLightLayouts[6] = (LinearLayout) view.findViewById(R.id.llLight7);
		mBeatLightLayouts[7] = (LinearLayout) view.findViewById(R.id.llLight8);
		mBeatLightLayouts[8] = (LinearLayout) view.findViewById(R.id.llLight9);
		mBeatLightLayouts[9] = (LinearLayout) view.findViewById(R.id.llLight10);
		mBeatLightLayouts[10] = (LinearLayout) view.findViewById(R.id.llLight11);
		mBeatLightLayouts[11] = (LinearLayout) view.findViewById(R.id.llLight12);
		mBeatLightLayouts[12] = (LinearLayout) view.findViewById(R.id.llLight13);
		mBeatLightLayouts[13] = (LinearLayout) view.findViewById(R.id.llLight14);
		mBeatLightLayouts[14] = (LinearLayout) view.findViewById(R.id.llLight15);
		mBeatLightLayouts[15] = (LinearLayout) view.findViewById(R.id.llLight16);

		mBeatLightTextViews[0] = (TextView) view.findViewById(R.id.txtLight1);
		mBeatLightTextViews[1] = (TextView) view.findViewById(R.id.txtLight2);
		mBeatLightTextViews[2] = (TextView) view.findViewById(R.id.txtLight3);
		mBeatLightTextViews[3] = (TextView) view.findViewById(R.id.txtLight4);
		mBeatLightTextViews[4] = (TextView) view.findViewById(R.id.txtLight5);
		mBeatLightTextViews[5] = (TextView) view.findViewById(R.id.txtLight6);
		mBeatLightTextViews[6] = (TextView) view.findViewById(R.id.txtLight7);
		mBeatLightTextViews[7] = (TextView) view.findViewById(R.id.txtLight8);
		mBeatLightTextViews[8] = (TextView) view.findViewById(R.id.txtLight9);
		mBeatLightTextViews[9] = (TextView) view.findViewById(R.id.txtLight10);
		mBeatLightTextViews[10] = (TextView) view.findViewById(R.id.txtLight11);
		mBeatLightTextViews[11] = (TextView) view.findViewById(R.id.txtLight12);
		mBeatLightTextViews[12] = (TextView) view.findViewById(R.id.txtLight13);
		mBeatLightTextViews[13] = (TextView) view.findViewById(R.id.txtLight14);
		mBeatLightTextViews[14] = (TextView) view.findViewById(R.id.txtLight15);
		mBeatLightTextViews[15] = (TextView) view.findViewById(R.id.txtLight16);

		// Set click listeners for each light view
		for (int i = 0; i < 16; i++) {

			// The click handler takes the beat number from the light's text, not from this loop
			// index.
			final TextView txtLight = mBeatLightTextViews[i];

			txtLight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Text 3 gives index 2. Text that is not a number throws
					// NumberFormatException, which the catch below prints, and an index outside
					// the accent array is ignored.
					try {

						// Parsing the accent beat number from the TextView text
						int lightNum = Integer.parseInt(((TextView) v).getText().toString()) - 1; // 0-based index

						Song song = SetListManager.getInstance().getCurrentSongValue();

						if (lightNum >= 0
								&& lightNum < song.getAccents().length) {

							boolean newAccentValue = !song.isAccented(lightNum);
							// The Song and then the engine get the same index and toggled value.
							song.setAccent(lightNum, newAccentValue);

							MetronomeController.getInstance().setAccentBeat(lightNum, newAccentValue);

							// Refresh GUI
							updateBeatLights();
                            // Runs after updateBeatLights, which turned every light off, so the
                            // playing beat is lit again.
                            updateCurrentBeatHighlight();

                            updateSongLabels();

						}

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

			});

		}

		// Current Measure
		mCurrentMeasureView = (TextView) view.findViewById(R.id.textCurrentMeasure);

		// Current Beat (tap = hard sync)
		mCurrentBeatView = (TextView) view.findViewById(R.id.textCurrentBeat);
        mCurrentBeatView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Pushes the Song to the engine when a finger goes down on the beat number;
                // returning false leaves the touch unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					final ActivityMain activity =
							(ActivityMain) getActivity();

					if (activity != null) {

						// Synchronize Engine to applied attributes of the current Song
						activity.pushSongToEngine();

					}

                }

                return false;

            }

        });

		// Sync Delay Adjust
		ImageButton imgBtnSyncDelayAdjust = (ImageButton) view.findViewById(R.id.imgBtnSyncDelayAdjust);
        imgBtnSyncDelayAdjust.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    SyncDelayDialog.showDialog(getActivity().getSupportFragmentManager(), "dialog_sync_delay_adjust");

			}

		});

		// Share current Song
		ImageButton imgBtnShareCurrentSong = (ImageButton) view.findViewById(R.id.imgBtnShareCurrentSong);
		imgBtnShareCurrentSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final ActivityMain activity =
						(ActivityMain) getActivity();

				if (activity != null) {

					activity.shareCurrentSong();

				}

			}

		});

		// Audio patch switching
		mSoundPackNameView = (TextView) view.findViewById(R.id.txtSoundPackName);
		ImageButton imgBtnAudioPreviousPatch = (ImageButton) view.findViewById(R.id.imgBtnAudioPatchPrevious);
		imgBtnAudioPreviousPatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                MetronomeController.getInstance().previousSound(getContext());

				// The name is read back from the engine after the switch.
				updateSoundPackName();

			}

		});

		ImageButton imgBtnAudioNextPatch = (ImageButton) view.findViewById(R.id.imgBtnAudioPatchNext);
		imgBtnAudioNextPatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                MetronomeController.getInstance().nextSound(getContext());

				updateSoundPackName();

			}

		});

		mNoteDurationButton = (Button) view.findViewById(R.id.btnToggleNoteDuration);
		mNoteDurationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleNoteDuration();

			}

		});

		// Display
		mTotalElapsedTimeView = (TextView) view.findViewById(R.id.txtTotalElapseTime);
		mSessionElapsedTimeView = (TextView) view.findViewById(R.id.txtSessionElapseTime);

		// Meter buttons change the beats per measure
		mMeter1By4Button = (Button) view.findViewById(R.id.btnMeter1by4);
		// Each meter button passes its beat count, 1 to 16, to handleBeatsPerMeasureChange.
		mMeter1By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(1);

			}

		});
		mMeter2By4Button = (Button) view.findViewById(R.id.btnMeter2by4);
		mMeter2By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(2);

			}

		});
		mMeter3By4Button = (Button) view.findViewById(R.id.btnMeter3by4);
		mMeter3By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(3);

			}

		});
		mMeter4By4Button = (Button) view.findViewById(R.id.btnMeter4by4);
		mMeter4By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(4);

			}

		});
		mMeter5By4Button = (Button) view.findViewById(R.id.btnMeter5by4);
		mMeter5By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(5);

			}

		});
		mMeter6By4Button = (Button) view.findViewById(R.id.btnMeter6by4);
		mMeter6By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(6);

			}

		});
		mMeter7By4Button = (Button) view.findViewById(R.id.btnMeter7by4);
		mMeter7By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(7);

			}

		});
		mMeter8By4Button = (Button) view.findViewById(R.id.btnMeter8by4);
		mMeter8By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(8);

			}

		});
		mMeter9By4Button = (Button) view.findViewById(R.id.btnMeter9by4);
		mMeter9By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(9);

			}

		});
		mMeter10By4Button = (Button) view.findViewById(R.id.btnMeter10by4);
		mMeter10By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(10);

			}

		});
		mMeter11By4Button = (Button) view.findViewById(R.id.btnMeter11by4);
		mMeter11By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(11);

			}

		});
		mMeter12By4Button = (Button) view.findViewById(R.id.btnMeter12by4);
		mMeter12By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(12);

			}

		});
		mMeter13By4Button = (Button) view.findViewById(R.id.btnMeter13by4);
		mMeter13By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(13);

			}

		});
		mMeter14By4Button = (Button) view.findViewById(R.id.btnMeter14by4);
		mMeter14By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatsPerMeasureChange(14);

			}

		});
		mMeter15By4Button = (Button) view.findViewById(R.id.btnMeter15by4);
		mMeter15By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(15);

			}

		});
		mMeter16By4Button = (Button) view.findViewById(R.id.btnMeter16by4);
		mMeter16By4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatsPerMeasureChange(16);

			}

		});

		// Beat pattern buttons change the beat pattern
		mBeatPattern1Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern1);
		// Each pattern button passes the same code that updateBeatPatternButtons tests for.
		mBeatPattern1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(1);

			}

		});
		mBeatPattern11Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern11);
		mBeatPattern11Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(11);

			}

		});
		mBeatPattern111Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern111);
		mBeatPattern111Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(111);

			}

		});
		mBeatPattern101Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern101);
		mBeatPattern101Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(101);

			}

		});
		mBeatPattern1111Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern1111);
		mBeatPattern1111Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatPatternChange(1111);

			}

		});
		mBeatPattern1001Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern1001);
		mBeatPattern1001Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(1001);

			}

		});
		mBeatPattern1011Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern1011);
		mBeatPattern1011Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(1011);

			}

		});
		mBeatPattern1101Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern1101);
		mBeatPattern1101Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatPatternChange(1101);

			}

		});
		mBeatPattern11111Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern11111);
		mBeatPattern11111Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatPatternChange(11111);

			}

		});
		mBeatPattern11011Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern11011);
		mBeatPattern11011Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatPatternChange(11011);

			}

		});
		mBeatPattern10111Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern10111);
		mBeatPattern10111Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				handleBeatPatternChange(10111);

			}

		});
		mBeatPattern11101Button = (ImageButton) view.findViewById(R.id.imgBtnBeatPattern11101);
		mBeatPattern11101Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			    handleBeatPatternChange(11101);

			}

		});

		// ---------------- Tap tempo logic --------------------
		LinearLayout tempoByTapLayout = (LinearLayout) view.findViewById(R.id.llTempoByTap);
		tempoByTapLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A press counts a tap and arms a 300 ms timer. Lifting before it fires cancels
				// it; holding past it opens the tempo entry dialog. Returning true on ACTION_DOWN
				// keeps the later ACTION_UP coming to this listener.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					Log.d("####### FragMainDefault", "llTempoByTap.onTouch() - ACTION_DOWN");

					computeTapTempo();

					tempoByTapLayout.setBackgroundResource(R.drawable.btn_tempo_bg_pressed);

					mRepeatHandler.postDelayed(mTapRepeatRunnable, 300);

					return true;

				}

				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

					Log.d("####### FragMainDefault", "llTempoByTap.onTouch() - ACTION_UP");

					tempoByTapLayout.setBackgroundResource(R.drawable.btn_tempo_bg_normal);

					// Removes the pending dialog runnable when the hold was shorter than 300 ms;
					// after the runnable has fired there is nothing left to remove.
					mRepeatHandler.removeCallbacks(mTapRepeatRunnable);

					return true;

				}

				return false;

			}

		});

		// Display supported tempo range and set seekbar max value
		((TextView) view.findViewById(R.id.txtSupportedTempoMin)).setText(String.valueOf(10));
		((TextView) view.findViewById(R.id.txtSupportedTempoMax)).setText(String.valueOf(500));

		// Update GUI with tempo value from CurrentSong
		final Song song = SetListManager.getInstance().getCurrentSongValue();
		// The Song read just above is captured by the tempo button listeners below for their range
		// checks and steps, while setTempoValue writes to whatever Song is current at click time.
		mCurrentTempoView = (TextView) view.findViewById(R.id.txtCurrentTempo);
		mTempoSeekBar = (SeekBar) view.findViewById(R.id.seekTempo);
		// A max of 490 maps progress 0 to 490 onto tempos 10 to 500.
		mTempoSeekBar.setMax(490);
        mTempoSeekBar.setProgress(song.getTempo() - 10);
		mTempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Set in onStartTrackingTouch and read in onStopTrackingTouch, so the engine is
			// restarted only if it was running when the drag began.
			boolean wasRunning = false;

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

				// Progress p means tempo p + 10, so 110 gives 120 BPM; the fromUser check skips
				// the setProgress calls made by updateTempoDisplay.
				Log.d("########","onProgressChanged() - called");

				// Fire ONLY if user has changed tempo
				if (fromUser) {

					// Update Current Song model
					setTempoValue(progress + 10);

					// Update GUI
					updateTempoDisplay();
					updateSongLabels();

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {

				// When the engine is running and not in native mode, it is stopped for the drag
				// and restarted on release; in native mode it keeps playing while the tempo
				// changes.
				wasRunning = MetronomeController.getInstance().isRunning();
				if (wasRunning) {

					if (!MetronomeController.getInstance().isUseNative()) {

						final ActivityMain activity =
								(ActivityMain) getActivity();

						if (activity != null) {

							activity.stopEngine();

						}

					}

				}

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

				if (wasRunning) {

					if (!MetronomeController.getInstance().isUseNative()) {

						final ActivityMain activity =
								(ActivityMain) getActivity();

						if (activity != null) {

							activity.startEngine();
							updateBeatLights();

						}

					}

				}

			}

		});

		// A short press steps down by 1 and does nothing at 10.
		final Button tempoDecrease1Button = (Button) view.findViewById(R.id.btnTempoDecrease1);
		tempoDecrease1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Set new Tempo value if above minimum
				if (song.getTempo()  > 10) {

					// Update Current Song model
					setTempoValue(song.getTempo() - 1);

					// Update GUI
					updateTempoDisplay();

					updateSongLabels();

				}

			}

		});

		// A long press is handled by TempoDecreaseLongClickListener, which steps by 1 BPM through
		// TempoDecreaseRepeatRunnable on uiHandler.
		tempoDecrease1Button.setOnLongClickListener(new TempoDecreaseLongClickListener(
				this, song, tempoDecrease1Button));



		final Button tempoDecrease5Button = (Button) view.findViewById(R.id.btnTempoDecrease5);
		// Steps of 5 stop at 10: from 13 the result 8 is raised to 10, and at 10 the press does
		// nothing.
		tempoDecrease5Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set new Tempo value if above minimum
				if (song.getTempo() > 10) {

					// Update Current Song model
					setTempoValue(
							(song.getTempo() - 5) >= 10 ?
									song.getTempo() - 5 : 10
					);

					// Update GUI
					updateTempoDisplay();

					updateSongLabels();

				}

			}

		});

		tempoDecrease5Button.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final ActivityMain activity =
						(ActivityMain) getActivity();

				if (activity != null) {

					if (song.getTempo() > 10) {

						// The step is stored in the shared repeatRunnable field and reposts that
						// field every 100 ms; the chain ends once the button is no longer pressed
						// or the tempo reaches 10.
						repeatRunnable = new Runnable() {

							public void run() {

								if (!tempoDecrease5Button.isPressed()) return;

								// Set new Tempo value if above minimum
								if (song.getTempo() > 10) {

									// Update Current Song model
									setTempoValue(
											(song.getTempo() - 5) >= 10 ?
													song.getTempo() - 5 : 10
									);

									// Update GUI
									updateTempoDisplay();

									updateSongLabels();

									uiHandler.postDelayed(repeatRunnable, 100);

								}

							}

						};

						// Initial delay before fast repeat starts
						uiHandler.postDelayed(repeatRunnable, 100);

					}

				}

				return true; // Consumes event

			}

		});

		final Button tempoIncrease1Button = (Button) view.findViewById(R.id.btnTempoIncrease1);
		tempoIncrease1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set new Tempo value if below maximum
				if (song.getTempo() < 500) {

					// Update Current Song model
					setTempoValue(song.getTempo() + 1);

					// Update GUI
					updateTempoDisplay();

					updateSongLabels();

				}

			}

		});

		tempoIncrease1Button.setOnLongClickListener(new TempoIncreaseLongClickListener(
				this, song, tempoIncrease1Button));

		final Button tempoIncrease5Button = (Button) view.findViewById(R.id.btnTempoIncrease5);
		// Steps of 5 stop at 500: from 498 the result 503 is lowered to 500, and at 500 the press
		// does nothing.
		tempoIncrease5Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set new Tempo value if below maximum
				if (song.getTempo() < 500) {

					// Update Current Song model
					setTempoValue(
							(song.getTempo() + 5) <= 500 ?
									song.getTempo() + 5 : 500

					);

					// Update GUI
					updateTempoDisplay();

					updateSongLabels();

				}

			}

		});

		tempoIncrease5Button.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final ActivityMain activity =
						(ActivityMain) getActivity();

				if (activity != null) {

					if (song.getTempo() < 500) {

						// Mirrors the decrease-by-5 repeat: every 100 ms while pressed, ending at
						// 500 or on release.
						repeatRunnable = new Runnable() {

							public void run() {
								if (!tempoIncrease5Button.isPressed()) return;
								// Set new Tempo value if below maximum
								if (song.getTempo() < 500) {

									// Update Current Song model
									setTempoValue(
											(song.getTempo() + 5) <= 500 ?
													song.getTempo() + 5 : 500
									);

									// Update GUI
									updateTempoDisplay();

									updateSongLabels();

									uiHandler.postDelayed(repeatRunnable, 100);

								}
							}

						};

						// Initial delay before fast repeat starts
						uiHandler.postDelayed(repeatRunnable, 100);

					}

				}

				return true; // Consumes event

			}

		});

		// Display name for current tempo
		mCurrentTempoNameView = (TextView) view.findViewById(R.id.txtCurrentTempoName);

		// ---------------- Sync button logic ----------------
        LinearLayout syncLayout = (LinearLayout) view.findViewById(R.id.llBtnSync);
        // The sync area may be absent from the layout; the touch on the beat number pushes the
        // Song the same way.
        if (syncLayout != null) {

            syncLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        // The Song is pushed only when isAdded() is true.
                        if (FragMainDefault.this.isAdded()) {

							final ActivityMain activity =
									(ActivityMain) getActivity();

							if (activity != null) {

								// Synchronize Engine to applied attributes of the current Song
								activity.pushSongToEngine();

							}

						}

                    }

                    return false; // keep other behaviors

                }

            });

        }

		// ---------------- Start and Stop button logic ----------------
        mStartStopLayout = (LinearLayout) view.findViewById(R.id.llBtnStartStop);
		mStartStopLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Toggles on the press itself rather than on release. This handler does not redraw
				// the button; engineListener's onStart and onPause do.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					Log.d("####### FragMainDefault", "mLlBtnStartStop.onTouch() - ACTION_DOWN");

					// Determine start or stop base on current play state
					final ActivityMain activity =
							(ActivityMain) getActivity();

					if (activity != null) {

						if (MetronomeController.getInstance().isRunning()) {

							activity.stopEngine();

						} else {

							activity.startEngine();

						}

					}

				}

				return false;

			}

		});

		// Found before refreshContent below, which reaches these views through
		// updateStartStopButton.
		mStartStopIcon = (ImageView) view.findViewById(R.id.imgStartStopBtnIcon);
		mStartStopCaptionView = (TextView) view.findViewById(R.id.txtStartStopBtnCaption);

		// Update GUI
		refreshContent();

	}

}
