/*
 * Steps the tempo down by 1 BPM every 100 ms while the long-pressed button stays pressed, ending
 * at 10 BPM or on release; it reposts whatever the fragment's repeatRunnable field holds.
 */
package app.pg.stagemetronome;

import app.session.Song;

/** Repeats a one-step tempo decrease while the button is held */
class TempoDecreaseRepeatRunnable implements Runnable {
	final TempoDecreaseLongClickListener listener;

	TempoDecreaseRepeatRunnable(TempoDecreaseLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!listener.button.isPressed()) return;
		Song song = listener.song;
		if (song.getTempo() > 10) {
			FragMainDefault frag = listener.fragment;
			frag.setTempoValue(song.getTempo() - 1);
			frag.updateTempoDisplay();
			frag.updateSongLabels();
			// continue repeating
			frag.uiHandler.postDelayed(frag.repeatRunnable, 100);
		}
	}
}
