/*
 * Steps the tempo up by 1 BPM every 100 ms while the long-pressed button stays pressed, ending at
 * 500 BPM or on release; it reposts whatever the fragment's repeatRunnable field holds.
 */
package app.pg.stagemetronome;

import app.session.Song;

/** Repeats a one-step tempo increase while the button is held */
class TempoIncreaseRepeatRunnable implements Runnable {
	final TempoIncreaseLongClickListener listener;

	TempoIncreaseRepeatRunnable(TempoIncreaseLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!listener.button.isPressed()) return;
		Song song = listener.song;
		if (song.getTempo() < 500) {
			FragMainDefault frag = listener.fragment;
			frag.setTempoValue(song.getTempo() + 1);
			frag.updateTempoDisplay();
			frag.updateSongLabels();
			// continue repeating
			frag.uiHandler.postDelayed(frag.repeatRunnable, 100);
		}
	}
}
