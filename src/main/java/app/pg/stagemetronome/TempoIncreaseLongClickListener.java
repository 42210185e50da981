package app.pg.stagemetronome;

import android.view.View;
import android.widget.Button;

import app.session.Song;

/** Long-click listener for increasing tempo */
class TempoIncreaseLongClickListener implements View.OnLongClickListener {
	final FragMainDefault fragment;
	final Song song;
	final Button button;

	TempoIncreaseLongClickListener(FragMainDefault fragment, Song song, Button button) {
		this.fragment = fragment;
		this.song = song;
		this.button = button;
	}

	/**
	 * A long press starts 1 BPM increases every 100 ms, but only when getActivity() is non-null and the
	 * tempo is below 500.
	 */
	@Override
	public boolean onLongClick(View v) {
		ActivityMain activity = (ActivityMain) fragment.getActivity();
		if (activity != null && song.getTempo() < 500) {
			// Stored in the fragment field because the runnable reposts itself through that field.
			fragment.repeatRunnable = new TempoIncreaseRepeatRunnable(this);
			fragment.uiHandler.postDelayed(fragment.repeatRunnable, 100);
		}
		// Returning true keeps the single-step click from also firing on release.
		return true; // consume event
	}
}
